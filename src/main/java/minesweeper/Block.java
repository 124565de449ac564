/*
 * A square grid button whose text and colours show a cell's state: flagIt marks it with a red "F",
 * unFlagIt returns it to blank black on white, and makeItDark blackens the background.
 */
package minesweeper;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

public class Block extends JButton implements MouseListener{

	private static final long serialVersionUID = 1L;
	
	public Block (int size, Color bg, Color fg){
		setSize(size, size);
		setBackground(bg);
		setForeground(fg);
	}
	
	public void setBg (Color color){
		setBackground(color);
	}
	
	public void setFg (Color color){
		setForeground(color);
	}
	
	public void flagIt(){
		setText("F");
		setBg(Color.red);
		setFg(Color.white);
	}
	
	public void unFlagIt(){
		setText("");
		setBg(Color.white);
		setFg(Color.black);
	}
	
	public void makeItDark(){
		setBg(Color.black);
	}

	/**
	 * All five listener methods are empty; clicks are handled by the Window listener attached to
	 * each cell.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		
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

	@Override
	public void mouseReleased(MouseEvent arg0) {
		
	}
}
