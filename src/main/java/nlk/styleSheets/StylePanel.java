/*
 * Builds the shared look and widgets of the style sheet panels: flat tool buttons whose borders
 * change between an empty, a raised and a lowered bevel as the mouse moves, fixed and stretching
 * spacers for box layouts, a centering container, a collapsible tool panel, and a label that opens
 * a popup holding a clickable image grid. Button clicks and item changes reach commitStyleChange
 * through the two listeners built in the constructor, unless bIgnoreChanges is set; subclasses
 * override that hook to apply the change. The tool panel repacks the module's style palette after
 * each change of its content, and the image grid hides its popup before reporting a choice.
 */
package nlk.styleSheets;

import core.base.CoreCnt;
import core.exception.ImageNotFoundXcp;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.MenuComponent;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class StylePanel extends CoreCnt {

	//------------------------------------------------------------------------------------------------------------------------
	/**
	 * StylePanel
	 */
	//------------------------------------------------------------------------------------------------------------------------
	public StylePanel(			StyleSheetMod mod																				) {
		super();
		// The module supplies the I18N strings and the style palette that ToolPanel repacks; it
		// must not be null because the next line reads from it.
		this._styleMod = mod;
		_i18n = _styleMod._i18n;
		// Both colors start as this panel's own background, so hover and selection show by border
		// alone unless a subclass assigns a different _cSelection.
		_cDefault = this.getBackground();
		_cSelection = this.getBackground();
		// A 4 pixel empty border; the raised and lowered borders below are a 2 pixel bevel plus 2
		// pixels of space, also 4 in total, so swapping borders does not resize a button.
		_baseBorder = BorderFactory.createEmptyBorder(4,4,4,4);

		Border b = BorderFactory.createBevelBorder(BevelBorder.RAISED);
		_rollOverBorder = BorderFactory.createCompoundBorder( b, BorderFactory.createEmptyBorder(2,2,2,2) );

		b = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
		_selectedBorder = BorderFactory.createCompoundBorder( b, BorderFactory.createEmptyBorder(2,2,2,2) );

		// Shared by every button passed to fixUpButton; each click is reported as SELECT.
		_actionListener = new ActionListener() {
			public void actionPerformed(				ActionEvent e																			) {
				// Setting bIgnoreChanges lets code change controls without their events reaching
				// commitStyleChange.
				if(!bIgnoreChanges)
					commitStyleChange(e.getSource(), SELECT);	// ... do what you still need to do
			}
		};
		// Unlike the action listener, this one also drops events whose source is disabled.
		_itemListener = new ItemListener() {
			public void itemStateChanged(			ItemEvent e																				) {
				if(bIgnoreChanges)
					return;
				JComponent liaison = (JComponent)e.getSource();
				if(!liaison.isEnabled()) {	// Can happen if updating items list and selectItem() to a new item
					return;
				}
				commitStyleChange(liaison, SELECT);	// ... do what you still need to do
			}
		};
	}

	/**
	 * Reaches the inherited setEnabled directly, so a subclass that overrides setEnabled can still
	 * change this container's own state.
	 */
	protected void superSetEnabled(boolean enable) {
		super.setEnabled(enable);
	}	// superSetEnabled

	//------------------------------------------------------------------------------------------------------------------------
	/**
	 * fixUpButton
	 */
	//------------------------------------------------------------------------------------------------------------------------
	public void fixUpButton(			JButton btn,						// Reference to button needing the fixing
																String toolTip													) {	// Tooltip

		// Set margins, border and listeners
		btn.setMargin(new Insets(0, 0, 0, 0));
		// The button starts flat, with no focus ring, no filled content area and the empty border,
		// leaving the mouse listener below to draw hover and press states.
		btn.setBorder(_baseBorder);
		btn.setFocusPainted(false);
		btn.setContentAreaFilled(false);
		btn.setToolTipText(toolTip);
		btn.addActionListener(_actionListener);
		// The model never reports itself pressed, so the look-and-feel draws no pressed state and
		// the lowered border set in mousePressed stands in for it.
		btn.setModel( new DefaultButtonModel() { public boolean isPressed() { return false; } } );	// No special action needed on press

		// Set border changes on mouse over, press and release
		btn.addMouseListener( new MouseAdapter() {
			// On hover an enabled button gets the selection color and the raised bevel, or the
			// lowered one if it is selected.
			public void mouseEntered(		MouseEvent ee 																		) {
				AbstractButton b = (AbstractButton)ee.getSource();
				if(b.isEnabled()) {
					b.setBackground(_cSelection);
					if(b.isSelected()) {
						b.setBorder(_selectedBorder);
					} else {
						b.setBorder(_rollOverBorder);
					}
				} else {
					b.setBackground(_cDefault);
					b.setBorder(_baseBorder);
				}
			}
			// A press shows the lowered border on an enabled button whatever its selection state.
			public void mousePressed(		MouseEvent ee 																		) {
				AbstractButton b = (AbstractButton)ee.getSource();
				if(b.isEnabled()) {
					b.setBackground(_cSelection);
					b.setBorder(_selectedBorder);
				} else {
					b.setBackground(_cDefault);
					b.setBorder(_baseBorder);
				}
			}
			// A release inside the button looks as on hover; outside it looks as after the pointer
			// leaves, keeping the lowered border only for a selected button.
			public void mouseReleased(	MouseEvent ee 																		) {
				AbstractButton b = (AbstractButton)ee.getSource();
				if(b.isEnabled()) {
					if(b.contains(ee.getPoint())) {
						b.setBackground(_cSelection);
						if(b.isSelected()) {
							b.setBorder(_selectedBorder);
						} else {
							b.setBorder(_rollOverBorder);
						}
					} else {
						if(b.isSelected()) {
							b.setBackground(_cSelection);
							b.setBorder(_selectedBorder);
						} else {
							b.setBackground(_cDefault);
							b.setBorder(_baseBorder);
						}
					}
				} else {
					b.setBackground(_cDefault);
					b.setBorder(_baseBorder);
				}
			}
			// Leaving drops the hover look but keeps the lowered border and selection color on a
			// selected button.
			public void mouseExited(		MouseEvent ee 																		) {
				AbstractButton b = (AbstractButton)ee.getSource();
				if(b.isEnabled()) {
					if(b.isSelected()) {
						b.setBackground(_cSelection);
						b.setBorder(_selectedBorder);
					} else {
						b.setBackground(_cDefault);
						b.setBorder(_baseBorder);
					}
				} else {
					b.setBackground(_cDefault);
					b.setBorder(_baseBorder);
				}
			}
		} );

	}	// fixUpButton

	//------------------------------------------------------------------------------------------------------------------------
	/**
	 * CompDisabled: sets component disabled and background default in one method call.
	 */
	//------------------------------------------------------------------------------------------------------------------------
	public void setCompDisabled(			JComponent comp																		) {
		// Resets the look as well, so a control disabled while hovered or selected does not keep
		// its bevel.
		comp.setEnabled(false);
		comp.setBackground(_cDefault);
		comp.setBorder(_baseBorder);
	}	// setCompDisabled

	//------------------------------------------------------------------------------------------------------------------------
	/**
	 * commitStyleChange: hook called when a style control changes
	 */
	//------------------------------------------------------------------------------------------------------------------------
	public void commitStyleChange(			Object cmpt,				// Reference to selection
																int what																) {	// Type of change: select or unselect
		// Overridden in enclosing panel
	}	// commitStyleChange

	/**
	 * Brings a toggle button's look in line with its state after code changes it: only an enabled
	 * and selected button gets the lowered border and selection color, every other case falls back
	 * to the base look.
	 */
	protected void updateToggleBtn(			AbstractButton cmpt																	) {
		if(!cmpt.isEnabled() || !cmpt.isSelected()) {
			cmpt.setBackground( _cDefault );
			cmpt.setBorder(_baseBorder);
		} else {
			cmpt.setBackground(_cSelection);
			cmpt.setBorder(_selectedBorder);
		}
	}	// updateToggleBtn

	/**
	 * Factory pairs for spacers; the CB_ constant fixes along which axis the spacer takes size.
	 */
	public static MyExpandingSpace createExpandingHorizontalSpace() {
		return new MyExpandingSpace(CB_HORIZONTAL);
	}
	public static MyExpandingSpace createExpandingVerticalSpace() {
		return new MyExpandingSpace(CB_VERTICAL);
	}
	public static MyExpandingSpace createExpandingSpace() {
		return new MyExpandingSpace(CB_BOTH);
	}

	public static MyStaticSpace createStaticHorizontalSpace(int size) {
		return new MyStaticSpace(CB_HORIZONTAL, size);
	}
	public static MyStaticSpace createStaticVerticalSpace(int size) {
		return new MyStaticSpace(CB_VERTICAL, size);
	}
	public static MyStaticSpace createStaticSpace(int size) {
		return new MyStaticSpace(CB_BOTH, size);
	}

	/**
	 * Orientation codes read by the two spacer classes.
	 */
	public static final int CB_HORIZONTAL = 0;
	public static final int CB_VERTICAL = 1;
	public static final int CB_BOTH = 2;

	/**
	 * Asks for no space but can grow to 5000 pixels along its axis and stays 0 across it, so in a
	 * BoxLayout it takes up spare room; two of them around a component split that room and center
	 * it.
	 */
	public static class MyExpandingSpace extends JComponent {
		public MyExpandingSpace(				int orientation																		) {
			super();
			Dimension minimumSize = null;
			Dimension preferredSize = null;
			Dimension maximumSize = null;
			switch(orientation) {
			case CB_HORIZONTAL:
				minimumSize = new Dimension(0, 0);
				preferredSize = null;
				maximumSize = new Dimension(5000, 0);
				break;
			case CB_VERTICAL:
				minimumSize = new Dimension(0, 0);
				preferredSize = null;
				maximumSize = new Dimension(0, 5000);
				break;
			case CB_BOTH:
				minimumSize = new Dimension(0, 0);
				preferredSize = null;
				maximumSize = new Dimension(5000, 5000);
				break;
			default:
				break;
			}
			setMinimumSize(minimumSize);
			setPreferredSize(preferredSize);
			setMaximumSize(maximumSize);
		}
	}	// MyExpandingSpace

	/**
	 * Minimum, preferred and maximum sizes are equal, so a BoxLayout neither stretches nor shrinks
	 * it; createStaticHorizontalSpace(2) gives a 2 by 0 strut.
	 */
	public static class MyStaticSpace extends JComponent {
		public MyStaticSpace(					int orientation,				int size														) {
			super();
			Dimension d = null;
			switch(orientation) {
			case CB_HORIZONTAL:
				d = new Dimension(size, 0);
				break;
			case CB_VERTICAL:
				d = new Dimension(0, size);
				break;
			case CB_BOTH:
				d = new Dimension(size, size);
				break;
			default:
				break;
			}
			setPreferredSize(d);
			// Separate Dimension objects, so the three size settings do not share one mutable
			// instance.
			setMinimumSize( new Dimension(d) );
			setMaximumSize( new Dimension(d) );
		}
	}	// MyStaticSpace

	//------------------------------------------------------------------------------------------------------------------------
	/**
	 * Default to BoxLayout.X_AXIS. BorderLayout for outside component (adds space above and below via center component)
	 * Box(PAGE_AXIS) for center component. (adds space left and right via center component)
	 */
	public class MyCenteredBox extends JComponent {
	//------------------------------------------------------------------------------------------------------------------------
		public MyCenteredBox() { initCenteredBox(BoxLayout.X_AXIS); }
		public MyCenteredBox(			int orientation																			) { initCenteredBox(orientation); }

		/**
		 * Nests _contentPane in a vertical box between two vertical stretch spacers, and that box
		 * in a horizontal box between two horizontal ones, so children added later sit centered
		 * both ways.
		 */
		protected void initCenteredBox(		int orientation																			) {
			super.setLayout( new BorderLayout() );	// setLayout() is overridden below
			// Any orientation other than X_AXIS gives a vertical content box.
			_contentPane = (orientation == BoxLayout.X_AXIS) ? Box.createHorizontalBox() : Box.createVerticalBox();
			Box contentPane = Box.createHorizontalBox();

			Box centeringPane = Box.createVerticalBox();
			centeringPane.add( createExpandingVerticalSpace() );
			centeringPane.add(_contentPane);
			centeringPane.add( createExpandingVerticalSpace() );

			contentPane.add( createExpandingHorizontalSpace() );
			contentPane.add(centeringPane);
			contentPane.add( createExpandingHorizontalSpace() );

			// super.add is needed because this class's add methods forward to _contentPane, which
			// would put the outer box inside its own child.
			super.add(contentPane);
		}	// initCenteredBox

		// Only overriden methods from JComponent or Container that are mapped listed here
		public void setLayout(LayoutManager mgr) { }	// Already has _contentPane (i.e.: a centered box)
		/**
		 * Every add overload drops constraints, names and indices and appends to _contentPane.
		 */
		public Component add(						Component child																	) { return _contentPane.add(child); }
		public void add(							Component comp,										Object constraints,				int index) { _contentPane.add(comp);}
		public void add(									Component comp,														Object constraints								) { _contentPane.add(comp); }
		public Component add(							Component child,										int index	 													) { return _contentPane.add(child); }
		public Component add(							String name,																Component child								) { return _contentPane.add(child); }
		public void add(									PopupMenu popup																									)  { _contentPane.add(popup); }

		/**
		 * Removals are forwarded too, so an index counts _contentPane's children, not this
		 * component's.
		 */
		public void remove(							Component child																	) { _contentPane.remove(child); }
		public void remove(							int index																							) { _contentPane.remove(index); }
		public void remove(								MenuComponent popup																			)  { _contentPane.remove(popup); }

		protected Box _contentPane = null;
	}

	//------------------------------------------------------------------------------------------------------------------------
	/**
	 * ToolPanel: collapsible panel with a show/hide button and an optional title.
	 */
	//------------------------------------------------------------------------------------------------------------------------
	public class ToolPanel extends JComponent implements ActionListener {

		/**
		 * Passes the flag to the toggle button and the content box rather than to this component
		 * itself.
		 */
		public void setEnabled(					boolean enable																		) {
			_showHide.setEnabled(enable);
			if(_comp != null)
				_comp.setEnabled(enable);
		}	// setEnabled

		public ToolPanel(							String lbl,											Component comp										) {
			super();
			// The header row and, while shown, the content box are stacked vertically.
			this.setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );
			java.awt.Dimension d;
			Border b = BorderFactory.createEmptyBorder(0,2,0,2);
			this.setBorder( BorderFactory.createCompoundBorder( b, BorderFactory.createEtchedBorder() ) );
			Box s = Box.createHorizontalBox();

			_showHide = new JButton();
			_showHide.addActionListener(this);
			// The icons are static, so the first ToolPanel that loads them does so for all; while
			// they stay null later panels try again, and a missing icon is replaced by + or -
			// text.
			if(_showIcon == null) {
				try {
					// The icons entry of the I18N strings gives the folder prefix that the file
					// names are appended to.
					String imagePath = _i18n.getString("icons");
					_showIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "expand.gif");
					_hideIcon = ImageLoader.getImageAsImageIcon(this, imagePath + "hide.gif");
				} catch(ImageNotFoundXcp ee) { ee.printStackTrace(); }
			}	// if Icons __not__ tried yet...
			if(_showIcon != null) {
				_showHide.setMargin(new Insets(0,0,0,0));
				_showHide.setBorder( new EmptyBorder(0, 0, 0, 0) );
				_showHide.setIcon(_showIcon);
			} else
				_showHide.setText("+");
			// Capping the maximum at the preferred size keeps the horizontal box from stretching
			// the button or title; the expanding spacer added last takes the rest of the row.
			d = _showHide.getPreferredSize();
			_showHide.setMaximumSize( new Dimension(d) );
			s.add(_showHide);
			s.add( createStaticHorizontalSpace(2) );

			if(lbl != null) {
				_title = new JLabel(lbl);
				_title.setFont(_dlgFont);
				_title.setForeground( UIManager.getColor("TitledBorder.titleColor") );
				d = _title.getPreferredSize();
				_title.setMaximumSize( new Dimension(d) );
				s.add(_title);
			}	// if Label is given...

			s.add( createExpandingHorizontalSpace() );
			this.add(s);

			// The content box starts detached because _bShown is false; actionPerformed adds and
			// removes it.
			_comp = Box.createVerticalBox();
			Border b2 = BorderFactory.createEmptyBorder(1,1,2,2);
			_comp.setBorder(b2);
			if(comp != null) {
				_comp.add(comp);
			}	// if Component is given...
		}	// ToolPanel

		/**
		 * Replaces the content even while collapsed; the palette is repacked either way.
		 */
		public void setComponent(					Component comp																		) {
			_comp.removeAll();
			if(comp != null) {
				_comp.add(comp);
			}	// if new Component is there...
			_styleMod._stylePalette.pack();
		}	// setComponent

		/**
		 * Toggles between collapsed and expanded; the icon shows what the next click will do, and
		 * repacking the style palette lets it resize to the added or removed box.
		 */
		public void actionPerformed(	ActionEvent evt																				) {
			if(_bShown) {
				if(_showIcon != null)
					_showHide.setIcon(_showIcon);
				else
					_showHide.setText("+");
				_bShown = false;
				this.remove(_comp);
			} else {
				if(_hideIcon != null)
					_showHide.setIcon(_hideIcon);
				else
					_showHide.setText("-");
				_bShown = true;
				this.add(_comp);
			}
			_styleMod._stylePalette.pack();
		}	// actionPerformed

		protected JButton _showHide;
		protected JLabel _title = null;
		protected Box _comp = null;
		/**
		 * True while _comp is attached to this panel.
		 */
		protected boolean _bShown = false;
	}	// ToolPanel

	//------------------------------------------------------------------------------------------------------------------------
	/**
	 * PopupButton
	 * Special JLabel that behaves as a JButton and displays a programmer coded JPopupMenu with "PopupButtonChild" contents
	 */
	//------------------------------------------------------------------------------------------------------------------------
	public class PopupButton extends JLabel {

		//------------------------------------------------------------------------------------------------------------------------
		/**
		 * PopupButton constructor
		 */
		//------------------------------------------------------------------------------------------------------------------------
		public PopupButton(				ImageIcon icon,								PopupButtonChild popupComp														) {
			super(icon);
			setBorder(BorderFactory.createEtchedBorder());
			// With no child there is no popup and no mouse listener, so the label is only an icon.
			if(popupComp != null) {
				_popup = new JPopupMenu();
				_popupComp = popupComp;
				_popup.add( _popupComp.getComponent() );
				// The child receives the popup so it can hide it after a choice.
				_popupComp.setPopupParent(_popup);

				addMouseListener( new MouseAdapter() {
					public void mousePressed(				MouseEvent e																						) {
						if(!isEnabled())
							return;
						Dimension d = getSize();
						// Opens the popup at the label's bottom-left corner, just below it.
						_popup.show(PopupButton.this, 0, d.height);  // Shows the popup menu
					}
				} );
			}
		}	// PopupButton constructor

		//------------------------------------------------------------------------------------------------------------------------
		/**
		 * Data members
		 */
		//------------------------------------------------------------------------------------------------------------------------
		protected PopupButtonChild	_popupComp = null;
		protected JPopupMenu					_popup = null;

	}	// PopupButton

	//------------------------------------------------------------------------------------------------------------------------
	/**
	 * Popup component interface
	 */
	//------------------------------------------------------------------------------------------------------------------------
	public interface PopupButtonChild {
		/**
		 * PopupButton calls this once, handing over the popup that holds the child.
		 */
		public abstract void setPopupParent(			JPopupMenu popup																					);
		public abstract Component getComponent();
	}	// PopupButtonChild

	//------------------------------------------------------------------------------------------------------------------------
	/**
	 * ImageGridButton
	 * Special JLabel that behaves as a button and displays a grid of image choices.
	 */
	//------------------------------------------------------------------------------------------------------------------------
	public class ImageGridButton extends JLabel implements MouseListener, PopupButtonChild {

		//------------------------------------------------------------------------------------------------------------------------
		/**
		 * Overriden methods from PopupButtonChild
		 */
		//------------------------------------------------------------------------------------------------------------------------
		public void setPopupParent(		JPopupMenu popup																		) { _parent = popup; }

		/**
		 * The grid itself is the popup's content.
		 */
		public Component getComponent() { return this; }

		//------------------------------------------------------------------------------------------------------------------------
		/**
		 * ImageGridButton constructor
		 */
		//------------------------------------------------------------------------------------------------------------------------
		public ImageGridButton(			ImageIcon icon,													String command,							String[][] actions														) {
			super(icon);
			// The icon must not be null; its size is the area the grid of choices is mapped onto.
			_imageSize = new Dimension( icon.getIconWidth(), icon.getIconHeight() );
			_command = command;
			// actions is indexed [row][column], and every row is taken to have as many columns as
			// row 0.
			_actionsModifiers = actions;

			this.addMouseListener(this);
		}	// ImageGridButton constructor

		// ActionEvent handling from: javax.swing.DefaultButtonModel
		public void addActionListener(						ActionListener l																	) {
			// Listeners live in JComponent's listenerList keyed by the ActionListener class, which
			// is resolved by name once and cached in the static actionListenerClass.
			listenerList.add(actionListenerClass == null ? actionListenerClass = classForName("java.awt.event.ActionListener") : actionListenerClass, l);
		}	// addActionListener

		public void removeActionListener(					ActionListener l																	) {
			listenerList.remove(actionListenerClass == null ? actionListenerClass = classForName("java.awt.event.ActionListener") : actionListenerClass, l);
		}	// removeActionListener

		/** Returns an array of all the <b>ActionListener</b>s added
		 * to this model with addActionListener().
		 *
		 * @return all of the <code>ActionListener</code>s added or an empty
		 *         array if no listeners have been added
		 */
		public ActionListener[] getActionListeners() {
			return (ActionListener[])listenerList.getListeners(		actionListenerClass == null ? actionListenerClass = classForName("java.awt.event.ActionListener") : actionListenerClass);
		}	// getActionListeners

		/**
		 * Notifies all listeners that have registered interest for notification
		 * on this event type.
		 * @param e  the <code>ActionEvent</code> to deliver to listeners
		 *
		 * @see EventListenerList
		 */
		protected void fireActionPerformed(					ActionEvent e																						) {
			// Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();
			// EventListenerList stores class and listener in pairs, so the loop steps by two from
			// the last pair; the event with this grid as source is built once, on the first
			// matching listener, and shared by the rest.
			ActionEvent evt = null;
			// Process the listeners last to first, notifying
			// those that are interested in this event
			for(int ii = listeners.length - 2;  ii >= 0;  ii -= 2) {
				if(listeners[ii] == (actionListenerClass == null
														? actionListenerClass = classForName("java.awt.event.ActionListener")
														: actionListenerClass)) {
					if(evt == null) {
						String actionCmd = e.getActionCommand();
						// Copies the id, command, time and modifiers but names this grid as
						// source.
						evt = new ActionEvent(ImageGridButton.this, e.getID(), actionCmd, e.getWhen(), e.getModifiers());
					}
					((ActionListener)listeners[ii+1]).actionPerformed(evt);
				}
			}
		}	// fireActionPerformed

		// MouseListener
		public void mouseClicked(			MouseEvent e																	) {	// from MouseListener
			// Acts only while the popup it sits in is open, and hides that popup before reporting
			// the choice.
			if((_parent == null) || !_parent.isVisible())
				return;
			_parent.setVisible(false);									// Hides the popup parent
			// Maps the click to a cell by scaling: with a 60 by 40 icon and 2 rows of 3 actions, a
			// click at (45, 10) gives column 45*3/60 = 2 and row 10*2/40 = 0.
			int xx = e.getX() * _actionsModifiers[0].length / _imageSize.width;
			int yy = e.getY() * _actionsModifiers.length / _imageSize.height;
			// The command sent is the grid's command, a colon, then the chosen cell's entry.
			fireActionPerformed( new ActionEvent(ImageGridButton.this, ActionEvent.ACTION_PERFORMED, _command + ":" + _actionsModifiers[yy][xx]) );
		}	// mouseClicked
	
		public void mousePressed(		MouseEvent e																	) {}	// from MouseListener
		public void mouseReleased(	MouseEvent e																	) {}	// from MouseListener
		public void mouseEntered(		MouseEvent e																	) {}	// from MouseListener
		public void mouseExited(		MouseEvent e																	) {}	// from MouseListener

		protected String _command = null;
		protected String[][] _actionsModifiers = null;
		protected Dimension _imageSize = null;
		protected JPopupMenu _parent = null;

	}	// ImageGridButton

	/**
	 * Turns a missing class into a NoClassDefFoundError carrying the original exception as its
	 * cause, so callers need no checked exception handling.
	 */
	static						Class classForName( final String name											) {
		try {
			return Class.forName(name);
		}
		catch (final ClassNotFoundException cnf) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnf);
		}
	}	// classForName

	
	//------------------------------------------------------------------------------------------------------------------------
	/**
	 * Static data members
	 */
	//------------------------------------------------------------------------------------------------------------------------
	protected static ImageIcon _showIcon = null;
	protected static ImageIcon _hideIcon = null;

	//------------------------------------------------------------------------------------------------------------------------
	/**
	 * Data members
	 */
	//------------------------------------------------------------------------------------------------------------------------
	// Rendering
	protected Font _dlgFont = new Font("Dialog", Font.PLAIN, 9);

	/**
	 * Border set swapped by the mouse listener, updateToggleBtn and setCompDisabled; all three are
	 * built in the constructor.
	 */
	protected javax.swing.border.Border _baseBorder = null;
	protected javax.swing.border.Border _rollOverBorder = null;
	protected javax.swing.border.Border _selectedBorder = null;

	protected ActionListener _actionListener = null;
	protected ItemListener		_itemListener;	// Initialized in constructor

	protected Color _cSelection = null;
	protected Color _cDefault = null;

	protected StyleSheetMod _styleMod = null;
	protected I18N					 _i18n = null;

	/**
	 * Change kinds passed to commitStyleChange; the listeners here only ever pass SELECT.
	 */
	protected static int SELECT = 0;
	protected static int UNSELECT = 1;

	/**
	 * When true, both listeners drop their events before reaching commitStyleChange.
	 */
	protected boolean bIgnoreChanges = false;

/**
 * Cached ActionListener class, used by ImageGridButton as the key into listenerList.
 */
static Class actionListenerClass;
}	// StylePanel
