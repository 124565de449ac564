/*
 * Starts the game by constructing a Window, which builds and shows the board.
 */
package minesweeper;

public class Minesweeper {

	public static void main(String[] args) {
		new Window();
	}

}
