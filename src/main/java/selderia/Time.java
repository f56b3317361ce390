/*
 * SwingWorker that calls the view's updateTime once a second, ending only when its sleep is
 * interrupted.
 */
package selderia;

import javax.swing.SwingWorker;

public class Time extends SwingWorker<Void, Void>{
    SeldeRiaView parent;

    public void Time(SeldeRiaView p){
        parent = p;
    }

    @Override
    protected Void doInBackground() throws Exception {
        while(true){


        parent.updateTime();
        Thread.sleep(1000);
    }

    }



}
