/*
 * Drives the game's Window through mouse releases dispatched on the Swing event thread, then
 * checks its arrays and labels. A SecurityManager installed per test turns the game's System.exit
 * into a recorded status and a SecurityException. After each release, release() finds any
 * end-of-game dialog, reads its message and closes it. The helpers assume a 10×10 board with 15
 * bombs.
 */
package minesweeper;

import static java.awt.event.MouseEvent.BUTTON1;
import static java.awt.event.MouseEvent.BUTTON3;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Plays the game as a person would: every test builds the Window that Minesweeper.main builds
 * and sends mouse releases to its blocks, so the listener that genBlocks registers does the work.
 */
public class WindowTest {

	Window w;
	/**
	 * Written on the event thread by checkExit and read by the test thread, hence volatile; it
	 * stays null until an exit is attempted.
	 */
	volatile Integer exitStatus;

	@Before
	public void setUp() {
		w = new Window();
		// Installed after the Window, whose EXIT_ON_CLOSE asks for the exit permission too.
		System.setSecurityManager(new SecurityManager() {
			// Grants every other permission, so exit is the only call refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				// Throwing keeps the JVM alive; release() swallows this exception inside the
				// dispatched task.
				throw new SecurityException("exit stopped by the test");
			}
		});
	}

	@After
	public void tearDown() {
		System.setSecurityManager(null);
		if (w.t != null)
			w.t.stop();
		w.dispose();
	}

	/**
	 * Releases a mouse button on a block; returns the end-of-game dialog's message after closing
	 * it, or null when the game goes on.
	 */
	String release(int i, int j, int button) throws Exception {
		Block b = w.blocks[i][j];
		// invokeLater, not invokeAndWait: a release that opens a modal dialog would block this
		// task until the dialog closes, and the test thread must stay free to close it.
		SwingUtilities.invokeLater(() -> {
			try {
				b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, button));
			} catch (SecurityException e) {
				// endGame's System.exit, stopped by the manager
			}
		});
		// Returns once the release is handled, or while its modal dialog is showing.
		SwingUtilities.invokeAndWait(() -> {
		});
		for (java.awt.Window d : java.awt.Window.getWindows())
			if (d instanceof JDialog && d.isShowing()) {
				// Relies on the option pane being the content pane's first component, as
				// JOptionPane's own dialogs are built.
				String message = (String) ((JOptionPane) ((JDialog) d).getContentPane().getComponent(0)).getMessage();
				// Closing the modal lets the handler go on to its exit call.
				SwingUtilities.invokeAndWait(d::dispose);
				// Waits at most 100 × 50 ms = 5 s for that exit to be recorded.
				for (int n = 0; exitStatus == null && n < 100; n++)
					Thread.sleep(50);
				return message;
			}
		return null;
	}

	String release(int[] c, int button) throws Exception {
		return release(c[0], c[1], button);
	}

	/**
	 * Scans row by row and returns the first match; the AssertionError fails the test when no cell
	 * qualifies.
	 */
	int[] find(BiPredicate<Integer, Integer> p) {
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++)
				if (p.test(i, j))
					return new int[] { i, j };
		throw new AssertionError("no such cell on this board");
	}

	/** The cell and its neighbours on the board. */
	List<int[]> around(int[] c) {
		// Includes the cell itself and clips at the edges, so {0,0} gives 4 cells and {4,4} gives
		// 9.
		List<int[]> cells = new ArrayList<int[]>();
		for (int k = c[0] - 1; k <= c[0] + 1; k++)
			for (int l = c[1] - 1; l <= c[1] + 1; l++)
				if (k >= 0 && l >= 0 && k < 10 && l < 10)
					cells.add(new int[] { k, l });
		return cells;
	}

	boolean hiddenSafe(int i, int j) {
		// Hidden, bomb-free and unflagged: a cell a left click may reveal without losing.
		return w.sensitive[i][j] && !w.bombs[i][j] && !w.flags[i][j];
	}

	@Test
	public void startShowsEmptyBoardAndLabels() {
		assertEquals(100, w.blocksPanel.getComponentCount());
		assertEquals("Clicks: 0", w.lblClicks.getText());
		assertEquals("Flags: 0/15", w.lblFlags.getText());
		assertEquals("Time: 0", w.lblTimer.getText());
	}

	@Test
	public void firstClickPlacesBombsAwayAndStartsTimer() throws Exception {
		release(4, 4, BUTTON1);
		int bombs = 0;
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++)
				if (w.bombs[i][j]) {
					bombs++;
					// Bombs must be off row 4 and column 4, as well as outside the 3×3 square
					// around (4,4).
					assertTrue(i != 4 && j != 4 && (Math.abs(i - 4) > 1 || Math.abs(j - 4) > 1));
				}
		assertEquals(15, bombs);
		for (int[] n : around(new int[] { 4, 4 }))
			assertFalse(w.sensitive[n[0]][n[1]]);
		assertEquals("Clicks: 1", w.lblClicks.getText());
		// Polls for up to 50 × 100 ms = 5 s for the label to leave zero.
		for (int n = 0; w.lblTimer.getText().equals("Time: 0") && n < 50; n++)
			Thread.sleep(100);
		assertNotEquals("Time: 0", w.lblTimer.getText());
	}

	@Test
	public void leftClickShowsCountOrOpensEmptyArea() throws Exception {
		release(4, 4, BUTTON1);
		int[] c = find(this::hiddenSafe);
		assertNull(release(c, BUTTON1));
		long count = around(c).stream().filter(n -> w.bombs[n[0]][n[1]]).count();
		assertFalse(w.sensitive[c[0]][c[1]]);
		// A cell with no bombs around it shows empty text, not "0".
		assertEquals(count == 0 ? "" : String.valueOf(count), w.blocks[c[0]][c[1]].getText());
		if (count == 0)
			for (int[] n : around(c))
				assertFalse(w.sensitive[n[0]][n[1]]);
	}

	@Test
	public void rightClickTogglesFlagOnHiddenCellsOnly() throws Exception {
		release(4, 4, BUTTON1);
		int[] c = find(this::hiddenSafe);
		Block b = w.blocks[c[0]][c[1]];
		release(c, BUTTON3);
		assertEquals("F", b.getText());
		assertEquals(Color.red, b.getBackground());
		assertEquals("Flags: 1/15", w.lblFlags.getText());
		release(c, BUTTON3);
		assertEquals("", b.getText());
		assertEquals(Color.white, b.getBackground());
		assertEquals(Color.black, b.getForeground());
		assertEquals("Flags: 0/15", w.lblFlags.getText());

		// A left click on a flag and a right click on a revealed cell change nothing.
		release(c, BUTTON3);
		release(c, BUTTON1);
		assertEquals("F", b.getText());
		assertTrue(w.sensitive[c[0]][c[1]]);
		release(4, 4, BUTTON3);
		assertFalse(w.flags[4][4]);
		assertEquals("Flags: 1/15", w.lblFlags.getText());
		// Six releases counted (1 first click + 5 after it), including the two that changed
		// nothing.
		assertEquals("Clicks: 6", w.lblClicks.getText());
	}

	@Test
	public void leftClickOnNumberWithMatchingFlagsOpensNeighbours() throws Exception {
		release(4, 4, BUTTON1);
		// A revealed numbered cell with at least one hidden safe neighbour, so the chord has
		// something to open.
		int[] c = find((i, j) -> !w.sensitive[i][j] && !w.blocks[i][j].getText().isEmpty()
				&& around(new int[] { i, j }).stream().anyMatch(n -> hiddenSafe(n[0], n[1])));
		for (int[] n : around(c))
			if (w.bombs[n[0]][n[1]])
				release(n, BUTTON3);
		assertNull(release(c, BUTTON1));
		for (int[] n : around(c))
			assertEquals(w.bombs[n[0]][n[1]], w.sensitive[n[0]][n[1]]);
	}

	@Test
	public void leftClickOnBombLosesAndExits() throws Exception {
		release(4, 4, BUTTON1);
		int[] c = find((i, j) -> w.bombs[i][j]);
		assertEquals("Next time, mate!", release(c, BUTTON1));
		assertEquals(Color.black, w.blocks[c[0]][c[1]].getBackground());
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	@Test
	public void flaggingEveryBombWinsAndExits() throws Exception {
		release(4, 4, BUTTON1);
		// A flag on a safe cell blocks the win until it is taken off.
		int[] extra = find(this::hiddenSafe);
		release(extra, BUTTON3);
		// With the extra flag the total reaches 16, so none of these 15 flags ends the game.
		for (int n = 0; n < 15; n++)
			assertNull(release(find((i, j) -> w.bombs[i][j] && !w.flags[i][j]), BUTTON3));
		// Removing the extra flag leaves exactly the bombs flagged, which triggers the win.
		assertEquals("Congrat! You're the man!", release(extra, BUTTON3));
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	@Test
	public void numberCountsTheSquareAroundAndIgnoresCellsOffTheBoard() {
		// (0,1) and (1,0) touch (0,0) but (0,2) does not, giving 2.
		w.bombs[0][1] = true;
		w.bombs[1][0] = true;
		w.bombs[0][2] = true;
		assertEquals(2, w.getNumber(0, 0));
		assertFalse(w.isBomb(-1, 0));
		assertFalse(w.isBomb(0, 10));
		assertFalse(w.isBomb(10, 9));
	}
}
