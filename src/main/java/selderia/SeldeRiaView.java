/*
 * Builds the browser's single window around a read-only server table and keeps it in step with
 * fetches and joins that run off the event thread. A fetch hands its list to setServers, which
 * stores the list and the fetch time in volatile fields and rebuilds the table on the event
 * thread. join later maps the selected row back to a Server by its name and hands that server, the
 * executable path and this view to a new joiner. Only one joiner is started at a time: while it is
 * unfinished, the Join button cancels it instead. Status text, the age label and the button text
 * are all set through invokeLater.
 */
package selderia;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main window: the server list, Refresh, Join with the game executable, and a status bar.
 * The workers call it from their own threads, so its components change on the event thread.
 */
public class SeldeRiaView extends FrameView {
    /**
     * The rows are rebuilt only by setServers, so editing is refused and the cells keep exactly
     * the values of the last fetch.
     */
    final DefaultTableModel model = new DefaultTableModel(new String[]{"Name", "IP", "Port",
        "Players", "Max players", "Gamemode", "Teams", "Notes", "Version", "Password"}, 0) {
        @Override public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    final JTable table = new JTable(model);
    final JButton refreshButton = new JButton("Refresh");
    final JButton joinButton = new JButton("Join");
    final JTextField gameExe = new JTextField(30);
    final JLabel message = new JLabel(" ");
    final JLabel updated = new JLabel(" ");

    /**
     * Replaced whole on the fetching thread and read on the event thread by join, hence volatile.
     * fetchedAt stays 0 until the first setServers call.
     */
    private volatile Vector<Server> servers = new Vector<Server>();
    private volatile long fetchedAt = 0;
    ServerJoiner joiner;

    public SeldeRiaView(SingleFrameApplication app) {
        super(app);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        refreshButton.addActionListener(e -> new ServerParser(this).execute());
        joinButton.addActionListener(e -> join());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(refreshButton);
        buttons.add(joinButton);
        JLabel gameExeLabel = new JLabel("Game executable");
        gameExeLabel.setLabelFor(gameExe);
        buttons.add(gameExeLabel);
        // The field takes the rest of the row, so a wider Cancel button never pushes it out.
        JPanel top = new JPanel(new BorderLayout());
        top.add(buttons, BorderLayout.WEST);
        top.add(gameExe, BorderLayout.CENTER);
        JPanel main = new JPanel(new BorderLayout());
        main.add(top, BorderLayout.NORTH);
        main.add(new JScrollPane(table), BorderLayout.CENTER);
        setComponent(main);

        JPanel status = new JPanel(new BorderLayout());
        status.add(message, BorderLayout.WEST);
        status.add(updated, BorderLayout.EAST);
        setStatusBar(status);

        // The list is fetched once as the window opens, without waiting for Refresh.
        new ServerParser(this).execute();
        new ClockTimer(this);
    }

    /**
     * Starts a joiner for the selected server, or cancels the one that is waiting.
     */
    private void join() {
        // While the previous joiner has not finished, a click on the button cancels it rather than
        // starting a second one.
        if (joiner != null && !joiner.isDone()) {
            joiner.cancel(true);
            return;
        }
        int row = table.getSelectedRow();
        if (row < 0) {
            message.setText("Select a server to join.");
            return;
        }
        message.setText(" ");
        joiner = new ServerJoiner();
        // The row is matched to a Server by the name in column 0, looked up in the latest fetched
        // list. If that list no longer holds the name, the joiner gets null.
        joiner.setServer(getServerByName((String) model.getValueAt(row, 0)));
        joiner.setW2Exe(gameExe.getText());
        joiner.setBrowserWindow(this);
        joiner.execute();
    }

    public void setServers(Vector<Server> servers) {
        this.servers = servers;
        fetchedAt = System.currentTimeMillis();
        // The fields are set at once on the calling thread, while the table is cleared and
        // refilled in list order on the event thread, where Swing models must change.
        SwingUtilities.invokeLater(() -> {
            model.setRowCount(0);
            for (Server s : servers) {
                model.addRow(new Object[]{s.getName(), s.getIp(), s.getPort(), s.getPlayers(),
                    s.getMaxPlayers(), s.getGamemode(), s.getTeams(), s.getNotes(),
                    s.getVersion(), s.isPassword()});
            }
            message.setText(" ");
        });
    }

    /**
     * Returns the first server in the latest list whose name equals the given one, or null if none
     * does.
     */
    public Server getServerByName(String name) {
        for (Server server : servers) {
            if (server.getName().equals(name)) {
                return server;
            }
        }
        return null;
    }

    /**
     * Fetches the list in the calling thread, so the caller sees the fresh list right after.
     */
    public void refreshServers() {
        new ServerParser(this).getServers();
    }

    public void fetchingServersFailed(String reason) {
        SwingUtilities.invokeLater(() -> message.setText(reason));
    }

    public void updateTime() {
        // The label stays blank until a fetch has set fetchedAt. The age is cut to whole seconds,
        // so 2,500 ms after the fetch it shows "Updated 2 s ago".
        if (fetchedAt != 0) {
            long seconds = (System.currentTimeMillis() - fetchedAt) / 1000;
            SwingUtilities.invokeLater(() -> updated.setText("Updated " + seconds + " s ago"));
        }
    }

    public void changeJoinButtonText(String text) {
        SwingUtilities.invokeLater(() -> joinButton.setText(text));
    }
}
