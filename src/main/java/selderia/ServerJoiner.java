/*
 * Waits in the background until a chosen server has a free slot, then starts the game executable
 * with -connect and the server name. While the server is full, the view's button reads Cancel, and
 * every 15 seconds the view's server list is refreshed and the server is looked up again by name.
 * setServer, setW2Exe and setBrowserWindow must be called before the worker runs, since
 * doInBackground uses all three. The loop stops after one launch, when the server drops out of the
 * list, when running is set false, or when the thread is interrupted.
 */
package selderia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

public class ServerJoiner extends SwingWorker<Void, Void>{

    private Server server;
    private String w2Exe;
    private SeldeRiaView browserWindow;
    /**
     * Volatile so that a setRunning(false) from another thread is seen, though only at the top of
     * the next pass, after any sleep in progress.
     */
    private volatile boolean running = false;

    @Override
    protected Void doInBackground(){
        try{
            System.out.println("ServerJoiner running!");
            setRunning(true);
            int i = 0;
            while(isRunning()){
                if(server.isFull()){
                    browserWindow.changeJoinButtonText("Cancel");
                    System.out.println("Server "+server.getName()+" full... Waiting."+i);

                    // Cancelling with interruption lands here as InterruptedException, which skips
                    // the rest of the loop.
                    Thread.sleep(15000);

                    browserWindow.refreshServers();
                    // Swaps in the fresh Server object from the refreshed list so isFull sees
                    // current counts; null means the name is no longer listed.
                    server = browserWindow.getServerByName(server.getName());
                    if(server == null){
                        System.out.println("Server disconnected...");
                        setRunning(false);
                        break;
                    }
                }else{
                    joinServer(server.getName());
                    // The loop ends after one attempt even when exec failed, since joinServer only
                    // logs its IOException.
                    setRunning(false);
                }
                i++;
            }
            browserWindow.changeJoinButtonText("Join");
            System.out.println("Exited loop.");
        }catch(InterruptedException e){
            setRunning(false);
            browserWindow.changeJoinButtonText("Join");
            System.out.println("Running stopped by interrupt.");
        }
        return null;
    }

    private void joinServer(String serverName){
        try {
            List<String> command = new ArrayList<String>();
            // The executable setting is one argument, so a path may contain spaces.
            command.add(getW2Exe());
            command.add("-connect");
            command.add(serverName);
            // exec returns once the process has started and does not wait for it to finish; an
            // executable that cannot be started raises IOException.
            Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
            System.out.println("\"" + getW2Exe() + " -connect "+serverName+"\"");
        } catch (IOException ex) {
            Logger.getLogger(ServerJoiner.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public String getW2Exe() {
        return w2Exe;
    }

    public void setW2Exe(String w2Exe) {
        this.w2Exe = w2Exe;
    }

    public SeldeRiaView getBrowserWindow() {
        return browserWindow;
    }

    public void setBrowserWindow(SeldeRiaView browserWindow) {
        this.browserWindow = browserWindow;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
