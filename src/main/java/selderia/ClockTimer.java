/*
 * Calls the view's updateTime about once a second on a thread that the constructor starts, so
 * creating the object starts the ticking.
 */
package selderia;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClockTimer implements Runnable{
    SeldeRiaView parent;
    Thread runner;

    ClockTimer(SeldeRiaView p){
        parent = p;
        runner = new Thread(this);
        runner.start();

    }

    public void run(){
        try {
            while (true) {
                parent.updateTime();
                Thread.sleep(1000);
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(ClockTimer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
