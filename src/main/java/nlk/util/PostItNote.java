/*
 * An undecorated dialog styled as a sticky note. A title strip on top drags the window, and its
 * button disposes it. In the middle is a word-wrapping text area in a scroll pane, with a vertical
 * box below it for extra components. A bottom strip has a lower-right grip that resizes the
 * window. The three public color fields are read by the inner panels, so setColors reapplies them
 * to every part, and read-only mode turns off editing, the grip drawing and resizing.
 */
package nlk.util;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PostItNote extends CoreDialog {

	/**
	* Construct a new PostItNote Dialog, Parent component for modality.
	*/
	public PostItNote(CoreWnd parent, String title, String str, boolean modal) {
		super(parent, modal);
		initComponent(str, title);
	}

	/**
	* Construct a new PostItNote
	*/
	public PostItNote(CoreDialog parent, String title, String str, boolean modal) {
		super(parent, title, modal);
		initComponent(str, title);
	}

	/**
	 * Field initializers have already run when the constructors reach this call, so _note, _ta,
	 * _spNote and _bContents exist here. _top must be assigned before updateColors is called
	 * further down.
	 */
	protected void initComponent(String str, String title) {
		this.setFocusable(true);
		this.setFocusableWindowState(true);

		this.setUndecorated(true);
		this.getContentPane().setLayout(new BorderLayout());

		_note.setLayout(new BorderLayout());
		this.getContentPane().add(_note, BorderLayout.CENTER);

		_ta.setBorder(new javax.swing.border.EmptyBorder(3,3,3,3));
		_ta.setText(str);
		_ta.setLineWrap(true);
		_ta.setWrapStyleWord(true);
		_ta.setEditable(true);
		_ta.setFont(_font);
		_spNote.setViewportView(_ta);
		_spNote.setMinimumSize(new Dimension(100, 300));

		JPanel p = new JPanel(new BorderLayout());
		p.add(_spNote, BorderLayout.CENTER);
		p.add(_bContents, BorderLayout.SOUTH);
		p.setBackground(null);

		_note.add(p, BorderLayout.CENTER);

		_top = new MyTopPanel(title);
		_note.add(_top, BorderLayout.NORTH);

		_bottom = new MyResizePanel();
		_note.add(_bottom, BorderLayout.SOUTH);

		// Starting size is 200x300; dragging the grip never shrinks it below 130x120.
		this.setSize(200,300);

		this.getContentPane().setBackground(_cBkgnd);
		((javax.swing.JComponent)this.getContentPane())
			.setBorder(BorderFactory.createCompoundBorder(
				new LineBorder(Color.blue, 2), 
				BorderFactory.createCompoundBorder(
					new LineBorder(new Color(102,102,102)), 
					new javax.swing.border.EmptyBorder(0,3,3,3)
				)
			)
		);
		
		_note.setBackground(_cBkgnd);
		_ta.setBackground(_cTextBkgnd);
		_spNote.getVerticalScrollBar().setBackground(_cTextBkgnd);
		_spNote.setBackground(_cTextBkgnd);
		_spNote.setBorder(new LineBorder(_cTextBorder));
		_top.updateColors();
		_bottom.setBackground(_cBkgnd);
		_bContents.setBackground(_cBkgnd);
	}

	/**
	 * Only stores the colors and repaints existing parts; the minimize button and title strip pick
	 * up _cBkgnd through updateColors.
	 */
	public void setColors(Color note, Color noteText, Color noteBorder) {
		_cBkgnd = note;
		_cTextBkgnd = noteText;
		_cTextBorder = noteBorder;

		getContentPane().setBackground(_cBkgnd);
		_note.setBackground(_cBkgnd);
		_ta.setBackground(_cTextBkgnd);
		_spNote.getVerticalScrollBar().setBackground(null);
		_spNote.setBackground(_cTextBkgnd);
		_spNote.setBorder(new LineBorder(_cTextBorder));
		_top.updateColors();
		_bottom.setBackground(_cBkgnd);
		_bContents.setBackground(_cBkgnd);
	}

	/**
	 * Replaces the compound blue and gray border that initComponent puts on the content pane.
	 */
	public void setBorder(Border bdr) {
		((javax.swing.JComponent)getContentPane()).setBorder(bdr);
	}

	public void addContents(Component c) {
		_bContents.add(c);
	}

	/**
	 * Sends focus to the text area so typed keys go into the note rather than the dialog.
	 */
	public void requestFocus() {
		_ta.requestFocus();
	}

	public String getText() {
		return _ta.getText();
	}

	public void setText(String str) {
		_ta.setText(str);
	}

	/**
	 * Resets the grip cursor so a resize cursor shown while hovering does not persist, and
	 * repaints so paintComponent draws or hides the grip lines.
	 */
	public void setReadOnly(boolean bReadOnly) {
		if (_bReadOnly == bReadOnly)
			return;
		
		_bReadOnly = bReadOnly;
		_ta.setEditable(!_bReadOnly);
		_bottom.setCursor(_defaultCursor);
		_bottom.repaint();
	}

	public class MyTopPanel extends JPanel implements ActionListener {
		public MyTopPanel(String str) {
			this.setFocusable(true);

			this.setCursor(_handCursor);
			
			// The icon is static and shared by every note; if loading fails it stays null, so the
			// next title strip retries and this one falls back to a text button.
			if (minIcon == null) {
				try {
					minIcon = ImageLoader.getImageAsImageIcon(this, "mini/minimizeWin.gif");
				} catch (Exception e) {
					e.printStackTrace();
					minIcon = null;
				}
			}
			_b = null;
			if (minIcon == null) {
				_b = new JButton(" - ");
			} else {
				_b = new JButton(minIcon);
				// Sizing the button to the icon, with no border or fill, leaves only the image
				// visible.
				_b.setPreferredSize(new Dimension(minIcon.getIconWidth(), minIcon.getIconHeight()));
				
				_b.setBorderPainted(false);
				_b.setContentAreaFilled(false);
			}
			// The action command is never checked: actionPerformed disposes the whole dialog.
			_b.setActionCommand("Minimize");
			_b.setBackground(_cBkgnd);
			_b.setFocusPainted(false);
			_b.addActionListener(this);

			this.setBackground(_cBkgnd);
			this.setLayout(new BorderLayout());
			Label l = new Label(str);
			l.setFont(_font);
			l.setCursor(_handCursor);
			this.add(l, BorderLayout.WEST);

			_btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			_btnPanel.setBackground(_cBkgnd);
			_btnPanel.setBorder(new javax.swing.border.EmptyBorder(2,0,1,0));
			_btnPanel.setFocusable(true);
			_btnPanel.setCursor(_handCursor);

			_btnPanel.add(_b);
			this.add(_btnPanel, BorderLayout.EAST);

			// Stores the window origin minus the pointer, both in screen coordinates. Screen
			// coordinates are needed because the strip moves with the window. Example: window at
			// (100,50) and press at (130,60) give a delta of (-30,-10); dragging to (200,90) then
			// places the window at (170,80).
			MouseAdapter m  = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					_ptPressed = e.getPoint();
					SwingUtilities.convertPointToScreen(_ptPressed, e.getComponent());	
					Point ptFrameLoc = PostItNote.this.getLocation();
					_ptDelta.x = ptFrameLoc.x - _ptPressed.x;
					_ptDelta.y = ptFrameLoc.y - _ptPressed.y;
			}};

			// The listeners go on both the strip and the label so a drag can start on the title
			// text as well.
			this.addMouseListener(m);
			l.addMouseListener(m);

			MouseMotionAdapter mm = new MouseMotionAdapter() {
				public void mouseDragged(MouseEvent e) {
					Point ptDrag = e.getPoint();
					SwingUtilities.convertPointToScreen(ptDrag, e.getComponent());	

					ptDrag.x += _ptDelta.x;
					ptDrag.y += _ptDelta.y;
					PostItNote.this.setLocation(ptDrag);
			}};
			this.addMouseMotionListener(mm);
			l.addMouseMotionListener(mm);

		}

		public void actionPerformed(ActionEvent e) {
			PostItNote.this.dispose();
		}

		public void updateColors() {
			_b.setBackground(_cBkgnd);
			this.setBackground(_cBkgnd);
			_btnPanel.setBackground(_cBkgnd);
		}

		JPanel _btnPanel = null;
		JButton _b = null;
		protected Point _ptPressed = null;
		protected Point _ptDelta = new Point();
	}
	
	public class MyResizePanel extends JPanel {
		public MyResizePanel() {
			this.setFocusable(true);

			this.setBackground(_cBkgnd);
			// The 20-pixel strut gives the bottom strip its height, which holds the grip.
			Box b = Box.createVerticalBox();
			b.add(Box.createVerticalStrut(20));
			this.setLayout(new BorderLayout());
			this.add(b);

			this.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					Dimension dim = getSize();
					_ptPressed = e.getPoint();
					// Only a press in the bottom-right resize grip starts a resize
					if (_ptPressed.x < dim.width - 13 || _ptPressed.y < dim.height - 13) {
						_ptPressed = null;
						return;
					}

					// Stores the distance from the pointer to the window's bottom-right corner.
					// Example: bounds (100,50,200,300) put the corner at (300,350); a press at
					// (295,345) gives a delta of (5,5). A drag to (320,400) then sizes the window
					// to 225x355.
					SwingUtilities.convertPointToScreen(_ptPressed, e.getComponent());	
					Rectangle rcFrame = PostItNote.this.getBounds();
					_ptDelta.x = (rcFrame.x + rcFrame.width) - _ptPressed.x;
					_ptDelta.y = (rcFrame.y + rcFrame.height) - _ptPressed.y;
			}});

			this.addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseDragged(MouseEvent e) {
					// A press outside the grip left _ptPressed null, so that drag is ignored.
					if (_ptPressed == null)
						return;
					if (_bReadOnly)
						return;
					
					Point ptDrag = e.getPoint();
					SwingUtilities.convertPointToScreen(ptDrag, e.getComponent());	

					Rectangle rcFrame = PostItNote.this.getBounds();

					Dimension dim = new Dimension((ptDrag.x + _ptDelta.x) - rcFrame.x, (ptDrag.y + _ptDelta.y) - rcFrame.y);
					if (dim.width < 130)
						dim.width = 130;
					if (dim.height < 120)
						dim.height = 120;

					PostItNote.this.setSize(dim);
					// Re-lays out the children so the text area follows the new size during the
					// drag.
					PostItNote.this.validate();
				}

				public void mouseMoved(MouseEvent e) {
					Dimension dim = getSize();
					// The resize cursor shows only inside the 13-pixel corner of an editable note,
					// which is the same area mousePressed accepts.
					if (_bReadOnly || e.getX() < dim.width - 13 || e.getY() < dim.height - 13) {
						setCursor(_defaultCursor);
						System.out.println("***>>> Set Cursor to Default.");
						return;
					}
					
					setCursor(_resizeCursor);
					System.out.println("***>>> Set Cursor to Resize.");
				}
			});
		}
		
		/**
		 * Draws three diagonal strokes, 12, 7 and 3 pixels from the corner, as the grip; nothing
		 * is drawn when read-only.
		 */
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (_bReadOnly)
				return;
			Dimension dim = getSize();
			g.setColor(java.awt.Color.black);
			g.drawLine(dim.width, dim.height -12, dim.width -12, dim.height);
			g.drawLine(dim.width, dim.height -7, dim.width -7, dim.height);
			g.drawLine(dim.width, dim.height -3, dim.width -3, dim.height);
		}

		protected Point _ptPressed = null;
		protected Point _ptDelta = new Point();
	}
	
	/**
	 * Each note gets its own components; the inner panels are built in initComponent because they
	 * read these fields when constructed.
	 */
	protected Font _font = GeneralUtils.FONT_TAHOMA_11;
	protected JPanel _note = new JPanel();
	protected Box _bContents = Box.createVerticalBox();
	protected JScrollPane _spNote = new JScrollPane();
	protected MyTopPanel _top = null;
	protected MyResizePanel _bottom = null;
	protected JTextArea _ta = new JTextArea();

	/**
	 * Default yellow palette; it is public so callers can change it, but only setColors reapplies
	 * it to existing parts.
	 */
	public Color _cBkgnd = new java.awt.Color(255,255,153);
	public Color _cTextBkgnd = new java.awt.Color(248,248,197);
	public Color _cTextBorder = new java.awt.Color(255,204,51);

	protected boolean _bReadOnly = false;

	protected static Cursor _defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	protected static Cursor _resizeCursor = new Cursor(Cursor.SE_RESIZE_CURSOR);
	protected static Cursor _handCursor = new Cursor(Cursor.HAND_CURSOR);

	/**
	 * Shared across all notes and loaded lazily by the first title strip.
	 */
	protected static ImageIcon minIcon = null;
}
