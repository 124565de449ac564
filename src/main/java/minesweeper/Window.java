package minesweeper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class Window extends JFrame implements MouseListener {

	private static final long serialVersionUID = 1L;

	int numberOfBlocks = 10;
	int numberOfBombs = 15;
	int numberOfFlags = 0;

	JPanel panel = new JPanel(new BorderLayout());
	JPanel blocksPanel = new JPanel(new GridLayout(numberOfBlocks,
			numberOfBlocks));
	JPanel labelsPanel;

	int clicks;
	int seconds;

	Block[][] blocks;
	boolean[][] bombs;
	boolean[][] sensitive;
	boolean[][] flags;

	JLabel lblClicks;
	JLabel lblFlags;
	JLabel lblTimer;

	Timer t;

	/*
	 * 
	 * Inicialització
	 */

	public Window() {
		setContentPane(panel);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// 50 pixels per cell, so 10 cells give 500 by 500.
		setPreferredSize(new Dimension(numberOfBlocks * 50, numberOfBlocks * 50));

		// Declaració de les matrius i assignació de valors inicials

		blocks = new Block[numberOfBlocks][numberOfBlocks];
		bombs = new boolean[numberOfBlocks][numberOfBlocks];
		sensitive = new boolean[numberOfBlocks][numberOfBlocks];
		flags = new boolean[numberOfBlocks][numberOfBlocks];

		for (int i = 0; i < numberOfBlocks; i++) {
			for (int j = 0; j < numberOfBlocks; j++) {
				bombs[i][j] = false;
				sensitive[i][j] = true;
				flags[i][j] = false;
			}
		}

		clicks = 0;
		seconds = 0;

		// Generació i inclusió dels botons al panell

		genBlocks();

		// Creació del panell inferior amb les opcions (clicks, flags, temps)

		labelsPanel = new JPanel(new GridLayout(1, 3));

		lblClicks = new JLabel("Clicks: 0");
		lblClicks.setHorizontalTextPosition(SwingConstants.CENTER);

		lblFlags = new JLabel("Flags: 0/" + String.valueOf(numberOfBombs));
		lblFlags.setHorizontalTextPosition(SwingConstants.CENTER);

		lblTimer = new JLabel("Time: 0");
		lblTimer.setHorizontalTextPosition(SwingConstants.CENTER);

		labelsPanel.add(lblClicks);
		labelsPanel.add(lblFlags);
		labelsPanel.add(lblTimer);

		panel.add(blocksPanel, BorderLayout.CENTER);
		panel.add(labelsPanel, BorderLayout.SOUTH);

		pack();
		setVisible(true);
	}

	// Generador de botons

	public void genBlocks() {
		for (int i = 0; i < numberOfBlocks; i++) {
			for (int j = 0; j < numberOfBlocks; j++) {
				blocks[i][j] = new Block(50, Color.white, Color.black);
				blocks[i][j].addMouseListener(this);
				blocksPanel.add(blocks[i][j]);
			}
		}
	}

	// Accions del ratolí

	public void mouseReleased(MouseEvent e) {
		// Every block has this window as its listener, so the source is always one of the blocks.
		JButton btn = (JButton) e.getSource();

		// Identificació delbotó clicat

		int i = 0, j = 0;

		for (int k = 0; k < numberOfBlocks; k++)
			for (int l = 0; l < numberOfBlocks; l++)
				if (blocks[k][l] == btn) {
					i = k;
					j = l;
				}

		// Bombs are placed only on the first click, whatever the button, so that click can never
		// hit a bomb.
		if (clicks == 0) { // Primer clic i crida al generador de bombes(no es
							// pot clicar ni a una bomba ni als blocs
			// immediatament a sobre, davall, ni als costats),
			// esborrar la área del primer clic i creació del temporitzador

			genBombs(i, j);
			clearArea(i, j);

			ActionListener action = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Shows the count, then increments it, so the first tick reads 0.
					lblTimer.setText("Time: " + seconds++);
				}
			};

			t = new Timer(1000, action);
			t.start();

		} else {

			if (e.getButton() == MouseEvent.BUTTON1) { // Clic esquerra

				// Left clicks on flagged cells are ignored.
				if (!flags[i][j])
					if (isBomb(i, j)) {
						blocks[i][j].makeItDark();
						endGame(false);
					} else
						clearArea(i, j);

			} else if (e.getButton() == MouseEvent.BUTTON3) { // Clic dret (marcar bandera)

				// Revealed cells are not sensitive, so they cannot be flagged.
				if (sensitive[i][j]) {
					if (flags[i][j]) {
						flags[i][j] = false;
						blocks[i][j].unFlagIt();
						numberOfFlags --;
					} else {
						flags[i][j] = true;
						blocks[i][j].flagIt();
						numberOfFlags ++;
					}

					checkGame();

					lblFlags.setText("Flags: " + numberOfFlags + "/" + numberOfBombs);
				}
			}
		}
		// Every release counts, including flag toggles and the first click.
		clicks++;
		lblClicks.setText("Clicks: " + clicks);
	}

	// Generador de bombes

	public void genBombs(int i, int j) {
		for (int n = 0; n < numberOfBombs;) {
			Random random = new Random();

			int radi = random.nextInt(numberOfBlocks);
			int radj = random.nextInt(numberOfBlocks);

			ArrayList<JButton> L = new ArrayList<JButton>();

			for (int k = i - 1; k <= i + 1; k++)
				for (int l = j - 1; l <= j + 1; l++)
					if (k >= 0 && l >= 0 && k < numberOfBlocks
							&& l < numberOfBlocks)
						L.add(blocks[k][l]);

			// A cell is accepted only if it is not already a bomb, not in the clicked row or
			// column, and outside the 3x3 around the click. On a 10x10 board at most 81 cells
			// qualify, so 15 bombs can always be placed.
			if (!isBomb(radi, radj) && radi != i && radj != j
					&& !L.contains(blocks[radi][radj])) {
				bombs[radi][radj] = true;
				n++;
			}
		}
	}

	// Destruccionador recursiu de la área del primer, segon... últim clic

	public void clearArea(int i, int j) {

		if (getNumber(i, j) == 0) {
			clearBlock(i, j);
			// Disabling before recursing stops neighbouring zero cells from re-entering each
			// other.
			blocks[i][j].setEnabled(false);

			for (int k = i - 1; k <= i + 1; k++) {
				for (int l = j - 1; l <= j + 1; l++) {

					if (k >= 0 && l >= 0 && k < numberOfBlocks
							&& l < numberOfBlocks && !flags[k][l]) {
						if (blocks[k][l].isEnabled() && !isBomb(k, l)) {
							if (getNumber(k, l) == 0)
								clearArea(k, l);
						}

						showNumber(k, l);
					}
				}
			}
		}

		// Esborrat, d'una banda, de zones adjacents a zones buides (número = 0)
		// i, d'altra banda, de zones que ja estan descobertes, són pulsades i
		// la resta de banderes que envolten a sobre és igual al número d'elles.

		if (blocks[i][j].getText() != "" && !flags[i][j]) {

			// Counts flags in the 3x3 around the cell, the cell itself included.
			int n = 0;

			for (int k = i - 1; k < i + 2; k++)
				for (int l = j - 1; l < j + 2; l++)
					if (k >= 0 && l >= 0 && k < numberOfBlocks
							&& l < numberOfBlocks) {
						if (flags[k][l])
							n++;
					}

			// When the flags match the number, unflagged neighbours are revealed, and an unflagged
			// bomb among them ends the game.
			if (n == getNumber(i, j)) {
				for (int k = i - 1; k < i + 2; k++)
					for (int l = j - 1; l < j + 2; l++)
						if (k >= 0 && l >= 0 && k < numberOfBlocks
								&& l < numberOfBlocks) {

							if (isBomb(k, l) && !flags[k][l])
								endGame(false);

							if (blocks[k][l].isEnabled() && sensitive[k][l]
									&& !flags[k][l] && !isBomb(k, l)) {
								clearBlock(k, l);
								clearArea(k, l);
							}

						}
			}

		}

		showNumber(i, j);
	}

	// Control de bandera i "resultats"

	public void checkGame() {
		// A win needs every bomb flagged and no flag on a safe cell.
		int n = 0;

		for (int i = 0; i < numberOfBlocks; i++)
			for (int j = 0; j < numberOfBlocks; j++) {
				if (flags[i][j] && bombs[i][j]) {
					n++;
				}
			}

		if (n == numberOfBombs && numberOfFlags == numberOfBombs) {
			endGame(true);
		}

	}

	// Diàlegs de final de joc

	public void endGame(boolean victory) {
		// Both outcomes show a dialog and then exit the program.
		if (victory) {
			JOptionPane.showMessageDialog(this, "Congrat! You're the man!");
			System.exit(0);
		} else {
			JOptionPane.showMessageDialog(this, "Next time, mate!");
			System.exit(0);
		}

		t.stop();
	}

	// Comprovació de bomba en una casella (auxiliar)

	public boolean isBomb(int i, int j) {
		boolean boo = false;

		// Off-board cells count as no bomb, so callers can scan a 3x3 without bounds checks.
		if (i < 0 || j < 0 || i >= numberOfBlocks || j >= numberOfBlocks) {
		} else if (bombs[i][j])
			boo = true;

		return boo;
	}

	// Obtenció del número de bombes adjacents

	public int getNumber(int i, int j) {

		int n = 0;

		// Includes the cell itself. A corner cell with two bombs beside it returns 2.
		for (int k = i - 1; k <= i + 1; k++)
			for (int l = j - 1; l <= j + 1; l++)
				if (isBomb(k, l))
					n++;

		return n;
	}

	// Mostrador de número en la casella

	public void showNumber(int i, int j) {

		// Only safe cells with at least one adjacent bomb get a number.
		if (getNumber(i, j) != 0 && !isBomb(i, j)) {
			blocks[i][j].setText(String.valueOf(getNumber(i, j)));
			clearBlock(i, j);
		}
	}

	// Esborrador de casella

	public void clearBlock(int i, int j) {
		// Marks the cell as revealed for the flag and reveal checks.
		sensitive[i][j] = false;
		blocks[i][j].setBackground(Color.gray);
		blocks[i][j].setForeground(Color.white);

	}

	@Override
	public void mouseClicked(MouseEvent arg0) {

	}

	@Override
	public void mouseEntered(MouseEvent arg0) {

	}

	@Override
	public void mouseExited(MouseEvent arg0) {

	}

	@Override
	public void mousePressed(MouseEvent arg0) {

	}
}
