package nlk.cmapSidePanel;

import core.base.Module;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
*CMapSidePanelButton - a single instance of a button on the
* CMapSidePanel that can be selected, and which, when selected,
* displays it associated component.
* @see nlk.cmapSidePanel.CMapSidePanel
*/
public class CMapSidePanelButton  extends JPanel
{
	/** Main panel of CMapSideButton - apart from the title panel.
	  *<br> DEFAULT == null  */
	protected JPanel _mainPanel;
	
	/** Label containing icon of the SideButton.
	  *<br> DEFAULT == null  */
	protected JLabel _iconLabel;
	
	/** Border for CMapSidePanelButton when a side button is selected.
	  *<br> DEFAULT == white line border */
	protected Border _selectedBorder;
	
	/** Empty border - applied to CMapSidePanelButton when mouse exits
	  * 	CMapSidePanelButton and it's associated button does not have focus.
	  *<br> DEFAULT == null  */
	protected Border _emptyBorder;
	
	/** Used to determine if mouse pressed while over this button.
	  *<br> DEFAULT == false  */
	private boolean _isPressed = false;
	
	/** Component's parent CMapSidePanel.
	  *<br> DEFAULT == no default value */
	private CMapSidePanel _parentSidePanel;

	/** Background color of CMapButton
	  *<br> DEFAULT == rgb(225,231,237)  */
	private Color _backgroundColor = new Color(225,231,237);

	/** Order that side button appears in side panel - 0 orders first. */
	private int _order;

	/** Exposed by icon label - normal icon of button.
	  *<br> DEFAULT == no default icon   */
	private ImageIcon _normalIcon;

	/** Rollover Icon of button - unused as of now.
	  *<br> DEFAULT == no default icon   */
	private ImageIcon _rolloverIcon;

	/** Icon displayed when button is 'selected'.
	  *<br> DEFAULT == no default icon   */
	private ImageIcon _pressedIcon;
	
	/** Title of button (displayed in Tool Tool Text).
	  *<br> DEFAULT == no default value   */
	private String _title;
	
	/** Type of button (variables that stores each button instance in
	  *		side panel).
	  *<br> DEFAULT == no default value   */
	private String _type;
	
	/** Component that side button is associated with.
	  *<br> DEFAULT == no default component   */
	private Component _component;
	
	/** Owner module of this button.
	  *<br> DEFAULT == no default module   */
	private Module _ownerMod;
	
	/** Determines if, in reality, this button is currently displayed.
	  *<br> DEFAULT == false   */
	private boolean _isDisplayed = false;

	/** Constructs a SideButton and its associated component.
	  * @param panel Parent CMapSidePanel that 'holds' this button.
	  * @param normalIcon The button's deselected Icon - displayed in the button.
	  * @param rolloverIcon The button's rollover Icon - displayed when mouse
	  *		goes over the button.
	  * @param pressedIcon The buttons selected Icon - displayed when the
	  *		button is clicked and thus selected.
	  * @param title Title of CMapButton - displayed in the tooltip.
	  * @param type String that uniquely identifies the button to the
	  *		cmapSidePanel.
	  * @param component Component to display when button is selected.
	  * @param ownerMod Module that owns this button.
	  * @param order Order of this button in the side panel.
	  */
	public CMapSidePanelButton(	CMapSidePanel panel,
								ImageIcon normalIcon,
								ImageIcon rolloverIcon,
								ImageIcon pressedIcon,
								String title,
								String type,
								Component component,
								Module ownerMod,
								int order)
	{
		// BorderLayout lets the icon label, added at CENTER in setupButton, fill the whole button.
		super(new BorderLayout());
		
		_parentSidePanel = panel;
		_normalIcon = normalIcon;
		_rolloverIcon = rolloverIcon;
		_pressedIcon = pressedIcon;
		_title = title;
		_type = type;
		_component = component;
		_ownerMod = ownerMod;
		_order = order;
		
		// setup button & component
		setupButton();
		// Runs after every field is assigned because it reads _title, _type, _component and
		// _parentSidePanel, and it registers this button's panel with the parent.
		constructComponent();
		// The listener is added last, so no mouse event can reach the parent before the component
		// panel holds this button's panel.
		addButtonMouseListener();
	}
	
	/** Expands the parent side panel to the current side
	  * 	button's component.
	  */
	public void expandParentSidePanel()
	{
		// A click goes through the same sideButtonMouseClicked(_type) call that the button and its
		// close button send, so it is only made when the component is not already shown.
		if(!_isDisplayed)
			_parentSidePanel.sideButtonMouseClicked(_type);
	}

	/** Collapses the parent side panel  - if it's expanded.
	  */
	public void collapseParentSidePanel()
	{
		if(_parentSidePanel.isExpanded())
			_parentSidePanel.collapsePanels(true);
	}
	
	/** Sets the Component that this side button is associated with
	  *		to to the new value.  Nothing external need be changed.
	  * @param component New component to use.
	  */
	public void setSideButtonComponent(Component component)
	{
		// constructComponent always builds a new panel and adds it under _type, so the old one
		// must be taken out first or both stay in the component panel.
		_parentSidePanel._componentPanel.remove(_mainPanel);
		_component = component;
		constructComponent();
		// Adding a panel can change what the component panel shows, so the view is set again: this
		// button's view if it is displayed, else whatever view was active before.
		if(_isDisplayed)
			_parentSidePanel.setCurrentView(_type);
		else
			_parentSidePanel.setCurrentView(_parentSidePanel._currentActive);
		_parentSidePanel._componentPanel.updateUI();
		
	}
	
	/** Sets the text of the CMapSidePanelButton's ToolTip text.  Changing this
	  *		value requires a modification to the component panel.  If currently
	  * 	displayed, the current view is refreshed.
	  * @param tipText Set the tip text to display.
	  */
	public void setSideButtonTipText(String tipText)
	{
		_title = tipText;
		setToolTipText(tipText);
		
		// The title is also the label in the main panel's title row, so that panel is rebuilt. The
		// old one is removed first, as in setSideButtonComponent.
		_parentSidePanel._componentPanel.remove(_mainPanel);
		constructComponent();
		if(_isDisplayed)
			_parentSidePanel.setCurrentView(_type);
	}
	
	/** Sets the Pressed Icon of the button and changes the Main ImageIcon
	  *		if the button is displayed.
	  *		This does nothing in terms of the Component associated with this
	  * 	CMapSideButton.
	  * @param icon Icon to display when the button is selected.
	  */
	public void setSideButtonPressedIcon(ImageIcon icon)
	{
		_pressedIcon = icon;
		// The pressed icon only shows while the component is displayed; otherwise it is stored for
		// the next setIsDisplayed(true).
		if(_isDisplayed)
			_iconLabel.setIcon(icon);
	}
	
	/** Sets the Rollover Icon of the button.  This does nothing in terms
	  *		of the Component associated with this CMapSideButton.
	  * @param rollover Icon to display when mouse is over the button.
	  */
	public void setSideButtonRolloverIcon(ImageIcon rollover)
	{
		// Only stored; nothing in this class ever shows the rollover icon.
		_rolloverIcon = rollover;
	}
	
	/** Sets the Normal Icon of the button and changes the Main ImageIcon
	  *		if the button is not displayed.
	  *		This does nothing in terms of the Component associated with this
	  * 	CMapSideButton.
	  * @param icon normal Icon to set side button to.
	  */
	public void setSideButtonNormalIcon(ImageIcon icon)
	{
		_normalIcon = icon;
		if(!_isDisplayed)
			_iconLabel.setIcon(icon);
	}
	
	/** Returns the Map Side Panel referenced by this component.
	  * @return Map Side Panel pointer.
	  */
	public CMapSidePanel getParentCMapSidePanel()
	{
		return _parentSidePanel;
	}
	
	/** Retrieves the Normal Icon of the side button.
	  * @return Normal Icon of side button.
	  */
	public ImageIcon getSideButtonNormalIcon()
	{
		return _normalIcon;
	}
	
	/** Retrieves the Rollover Icon of the side button.
	  * @return Rollover Icon of side button.
	  */
	public ImageIcon getSideButtonRolloverIcon()
	{
		return _rolloverIcon;
	}
	
	/** Retrieves the Pressed Icon of the side button.
	  * @return Pressed Icon of side button.
	  */
	public ImageIcon getSideButtonPressedIcon()
	{
		return _pressedIcon;
	}
	
	/** Retrieves the ToolTip text of the button.
	  * @return Tip text of button.
	  */
	public String getSideButtonTipText()
	{
		return _title;
	}
	
	/** Retrieves the type of the button.
	  * @return The button's type.
	  */
	public String getSideButtonType()
	{
		return _type;
	}
	
	/** Retrieves the component associated with this side panel.
	  * @return Reference to CMapSidePanelButton's component.
	  */
	public Component getSideButtonComponent()
	{
		return _component;
	}
	
	/** Retrieves Module that instantiated this component.
	  * @return Owner module of the side button.
	  */
	public Module getSideButtonOwnerModule()
	{
		return _ownerMod;
	}

	/** Retrieves boolean as to whether the side button is
	  *		currently displayed.
	  * @return true if displayed, false if not
	  */
	public boolean isSideButtonDisplayed()
	{
		return _isDisplayed;
	}

	/** Retrieves order value of this button - orders side buttons
	  *		(0 value is first side button).
	  * @return Order value of this button.
	  */
	public int getSideButtonOrder()
	{
		return _order;
	}

	
	//****************
	//* Private
	//****************
	/** Sets whether side button is currently displayed - i.e
	  *		it's component is currently displayed.
	  * @param displayed
	  */
	protected void setIsDisplayed(boolean displayed)
	{
		// Keeps the icon and border in step with the displayed state: pressed icon with white line
		// border when shown, normal icon with empty border when not.
		_isDisplayed = displayed;
		if(displayed)
		{
			_iconLabel.setIcon(_pressedIcon);
			setBorder(_selectedBorder);
		}
		else
		{
			_iconLabel.setIcon(_normalIcon);
			setBorder(_emptyBorder);
		}
	}
	
	/** Private method - sets up the icon label, size and borders of the button.
	  */
	private void setupButton()
	{
		setToolTipText(_title);
		_iconLabel = new JLabel(_normalIcon);
		add(_iconLabel, BorderLayout.CENTER);

		// Fixed 24x24 pixel preferred and minimum size, border included.
		setPreferredSize(new Dimension(24,24));
		setMinimumSize(new Dimension(24,24));
		_selectedBorder = new LineBorder(Color.white);
		// The empty border copies the line border's insets, so switching between them on selection
		// never moves the icon or changes the button's size.
		_emptyBorder = new EmptyBorder(_selectedBorder.getBorderInsets(this));
		setBorder(_emptyBorder);
	}
	
	/** Private method - constructs main panel for component.
	  */
	private void constructComponent()
	{
		// main panel
		_mainPanel = new JPanel(new GridBagLayout());
		// Builds the panel shown for this button: a title row with label and close button, and the
		// component below it. The component's weighty of 100 against the title row's 1 gives it
		// nearly all spare height. Each call adds a new panel under _type.
		_mainPanel.setBackground(_backgroundColor);
		_mainPanel.setBorder(BorderFactory.createLineBorder(Color.white));
		
		// title panel
		JLabel titleLabel = new JLabel(_title);
		titleLabel.setBackground(_backgroundColor);
		
		// close button
		JButton closeButton = new JButton(new ImageIcon(CMapSidePanelButton.class.getResource("images/close_icon.gif")));
		closeButton.setBorder(null);
		closeButton.setContentAreaFilled(false);
		closeButton.setBackground(_backgroundColor);
		closeButton.setFocusPainted(false);
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Closing sends the same click as pressing the side button itself.
				_parentSidePanel.sideButtonMouseClicked(_type);
			}
		});

		// title panel
		JPanel titlePanel = new JPanel(new GridBagLayout());
		titlePanel.setBackground(_backgroundColor);
		// Label hugs the west and close button the east. Both have weightx 1, so the spare width
		// lies between them.
		titlePanel.add(titleLabel,new GridBagConstraints(0, 0, 1, 1, 1, 1
											, GridBagConstraints.WEST,
											GridBagConstraints.NONE,
											new Insets(5,9,0,0),0,0));
		titlePanel.add(closeButton,new GridBagConstraints(1, 0, 1, 1, 1, 1
											, GridBagConstraints.EAST,
											GridBagConstraints.NONE,
											new Insets(3,0,0,3),0,0));

		// add title panel to main panel
		_mainPanel.add(titlePanel,new GridBagConstraints(0, 0, 1, 1, 1, 1
											, GridBagConstraints.NORTH,
											GridBagConstraints.HORIZONTAL,
											new Insets(0,0,0,0),0,0));

		// add component here
		_mainPanel.add(_component,new GridBagConstraints(0, 1, 1, 1, 1, 100
											, GridBagConstraints.NORTH,
											GridBagConstraints.BOTH,
											new Insets(5,8,8,8),0,0));						
		
		// add to side panel
		_parentSidePanel._componentPanel.add(_type, _mainPanel);
	}
	
	/** Private methods - adds mouse listener.
	  */
	private void addButtonMouseListener()
	{
		addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent me)
			{
				// Hover changes are reported to the parent, which owns the hover look.
				_parentSidePanel.sideButtonMouseChanged(true, _type);
			}
			
			public void mouseExited(MouseEvent me)
			{
				_parentSidePanel.sideButtonMouseChanged(false, _type);
				// Leaving the button cancels a pending press, so press, drag off and release is
				// not a click.
				_isPressed = false;
			}
			
			public void mousePressed(MouseEvent me)
			{
				_isPressed = true;
			}
			
			public void mouseReleased(MouseEvent me)
			{
				// Only a press and release both on this button count as a click; a release after a
				// press elsewhere is ignored.
				if(_isPressed)
				{
					_parentSidePanel.sideButtonMouseClicked(_type);
				}
				
				_isPressed = false;
			}
		});
	}
}
