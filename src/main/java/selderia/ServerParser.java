/*
 * Downloads a server list over HTTP and parses it line by line into Server objects, merging lines
 * that repeat a name. On success the list goes to the view with setServers; on a network failure
 * the view gets an error message instead and getServers returns null. doInBackground wraps one
 * fetch in the static isRunning flag, which all instances share.
 */
package selderia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingWorker;

public class ServerParser extends SwingWorker<Void, Void>{
    private URL serverList;

    /**
     * Reused across calls and cleared before each parse, so each successful call returns the same
     * Vector object with new contents.
     */
    private Vector<Server> servers = new Vector<Server>();

    SeldeRiaView parent = null;
    /**
     * Shared by every instance; true while some fetch is in progress.
     */
    public static volatile boolean isRunning = false;

    public ServerParser(SeldeRiaView parent){
        this.parent = parent;
    }

    public Vector<Server> getServers(){
        String s;
        InputStream is = null;
        try {
            serverList = new URL("http://serverlist.example/servers/serverList.php");

            // Open a connection to the URL and create a BufferedReader object
            // for the data at the URL.  Read and display the data.
            // Open URL connection and time out with possible error.
            URLConnection conn = serverList.openConnection();
            // Both timeouts are 3000 ms and apply to the one stream read below.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);

            is = conn.getInputStream();

            BufferedReader dis = new BufferedReader(new InputStreamReader(is));
            int i;
            //clear vector if it has previous server info
            servers.clear();
            while ((s = dis.readLine()) != null) {
                if(s.length() != 0){
                    System.out.println(s);
                    StringTokenizer st = new StringTokenizer(s);
                    i = 0;

                    Server server = new Server();
                    while(st.hasMoreTokens()){
                        // Passing a delimiter switches the tokenizer to tab-only splitting, and
                        // this happens before the first token is read, so spaces stay inside
                        // fields. Runs of tabs count as one separator, so an empty field shifts
                        // every later index down by one.
                        String token = st.nextToken("\t");
                        switch(i){
                            case 0:
                                server.setName(token);
                            break;
                            case 1:
                                server.setIp(token);
                            break;
                            case 2:
                                server.setPort(Integer.parseInt(token));
                            break;
                            case 3:
                                server.setPlayers(Integer.parseInt(token));
                            break;
                            case 4:
                                // A dash in the max-players column is stored as 0.
                                if(token.equals("-")){
                                    token = "0";
                                }
                                server.setMaxPlayers(Integer.parseInt(token));
                            break;
                            case 5:
                                server.setGamemode(token);
                            break;
                            case 6:
                                server.setTeams(Integer.parseInt(token));
                            break;
                            case 7:
                                server.setNotes(token);
                            break;
                            case 9:
                                server.setVersion(token);
                            break;
                            case 10:
                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case; anything else is false.
                                server.setPassword(Boolean.parseBoolean(token));
                            break;
                        }
                        i++;
                    }



                    // When a name is already listed, only its player count is updated from the
                    // later line, and the new Server is dropped.
                    boolean found = false;
                    for(int e=0; e<servers.size(); e++){
                        if(servers.elementAt(e).getName().equals(server.getName())){
                            servers.elementAt(e).setPlayers(server.getPlayers());
                            found = true;
                        }
                    }

                    if(!found){
                        servers.add(server);
                    }
                }
            }
        } catch (MalformedURLException mue) {
            parent.fetchingServersFailed("Check internet-settings(1).");
            System.out.println("Ouch - a MalformedURLException happened.");
            return null;
        } catch (IOException ioe) {
            parent.fetchingServersFailed("Check internet-settings(2).");
            System.out.println("Oops- an IOException happened.");
            // Returns without calling setServers, so the view keeps whatever list it had.
            return null;
        } finally {
            try {
                if (is != null) {
                    // Closing the stream also releases the connection's input, whichever path was
                    // taken.
                    is.close();
                }
            } catch (IOException ioe) {
                // just going to ignore this one
            }
        }

        // Reached only after the whole body was read without an IOException.
        parent.setServers(servers);
        parent.updateTime();
        return servers;
    }

    @Override
    protected Void doInBackground() throws Exception {

        if(isRunning){
            System.out.println("Cancelling old loading...");
            cancel(true);
        }

        isRunning = true;
        try {
            getServers();
        } finally {
            // Reset in finally, so a parse exception does not leave the flag stuck at true.
            isRunning = false;
        }
        return null;
    }

}
