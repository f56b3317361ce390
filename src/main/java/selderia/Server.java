/*
 * Holds one server's values behind plain getters and setters. Fields that were never set keep
 * Java's defaults of null, 0 or false, and isFull is the only method that computes anything.
 */
package selderia;

/**
 * One entry of the server list, filled by ServerParser from one tab-separated line.
 */
public class Server {
    /**
     * Also the key the view uses, through getServerByName, to find a server again from a table
     * row.
     */
    private String name;
    private String ip;
    private int port;
    private int players;
    private int maxPlayers;
    private String gamemode;
    private int teams;
    private String notes;
    private String version;
    /**
     * The parser test shows both "true" and "TRUE" in the list becoming true here.
     */
    private boolean password;

    /**
     * The players have reached maxPlayers; a maxPlayers of 0 (the list's "-") means no limit.
     */
    public boolean isFull() {
        // For example, 8 of 8 players is full and 7 of 8 is not. 50 players with maxPlayers 0 is
        // never full, because the first test fails before players is compared.
        return maxPlayers != 0 && players >= maxPlayers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPlayers() {
        return players;
    }

    public void setPlayers(int players) {
        this.players = players;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public String getGamemode() {
        return gamemode;
    }

    public void setGamemode(String gamemode) {
        this.gamemode = gamemode;
    }

    public int getTeams() {
        return teams;
    }

    public void setTeams(int teams) {
        this.teams = teams;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }
}
