/*
 * A search window that holds a SearchPanelGUI and can show a RestrictPanel beside it in a split
 * pane. The constructor builds both panels and hides the menu bar. startApp then runs showApp on
 * the event dispatch thread, which sizes and places the window and registers it as the search
 * panel's listener. From then on the search panel drives the window through closeClicked and
 * showClicked. The static numWindows count, shared by all instances, offsets each new window.
 */
package nlk.indexer;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

public class SearchWnd extends
    CoreWnd
    implements SearchPanelListener {
  public SearchWnd(Core core) {
    super(core);
    _core = core;
    _module = (SearchMod) SearchMod.getModule();
    _i18n = ( (SearchMod) SearchMod.getModule()).getI18N();
    _thisWnd = this;

    _rp = new RestrictPanel(this, _core, _module);
    // All three restriction checkboxes start selected, so a new search covers every source the
    // restrict panel offers.
    _rp._cmapCheckBox.setSelected(true);
    _rp._placesCheckBox.setSelected(true);
    _rp._webCheckBox.setSelected(true);
    // This panel is later replaced by whatever panel startApp captures and passes to showApp.
    _sp = new SearchPanelGUI(_core, _module, _rp);
    _menuBar.setVisible(false);
    _menuBar.setEnabled(false);

  }

  public void showApp(SearchPanelGUI sp) {
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    _sp = sp;
    _rp.addListener(_sp);
    // Fired after addListener so the newly attached search panel receives the initial restriction
    // settings.
    _rp.notifySearchChanged();
    // Centers the window, then shifts it by 10 pixels per open window. On a 1920x1080 screen with
    // numWindows at 2: x = 960 - 289 + 20 = 691 and y = 540 - 205 + 20 = 355.
    this.setLocation(dim.width / 2 - _spWidth / 2 + 10 * numWindows,
                     dim.height / 2 - _spHeight / 2 + 10 * numWindows);
    this.setSize(_spWidth, _spHeight);
    this.setTitle(_i18n.getString("Search"));
    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add("Center", _sp);
    _sp.addListener(this);
    this.setVisible(true);
    numWindows++;
  }

  /**
   * repaint the search panel
   */
  public void refreshSearchPanel() {
    this.repaintContentPane();
  }

  public void closeClicked() {
    // Decremented before destroyWnd, so the cascade offset shrinks even if destroying the window
    // throws.
    numWindows--;
    try {
      _core.destroyWnd(this);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * When true, the window widens by _rpWidth and moves left by that width plus 10, so the search
   * panel stays roughly in place. For example, x = 200 gives 200 - 260 - 10 = -70, which is
   * clamped to 0.
   */
  public void showClicked(final boolean nowShowing) {
    if (nowShowing) {
      this.getContentPane().remove(_sp);
      Dimension dim = getSize();
      setSize(dim.width + _rpWidth, dim.height);
      Point pt = this.getLocation();
      int x = pt.x - _rpWidth - 10;
      if (x < 0) {
        x = 0;
      }
      this.setLocation(x, pt.y);

      _rp.setBorder(_empty1);
      _rp.setBorder(_empty1);
      _jsp.setLeftComponent(_rp);
      _jsp.setRightComponent(_sp);
      _jsp.setBorder(_empty1);

      this.getContentPane().add("Center", _jsp);

      // A weight of 0 gives all extra width to the right side, the search panel.
      _jsp.setResizeWeight(0.0);
      _jsp.setContinuousLayout(true);

      //keep the split proportions when the search window is resized:
      _jsp.removeComponentListener(_resizeListener);
      _resizeListener = new ComponentAdapter() {
        public void componentResized(ComponentEvent e) {
          JSplitPane tmpjsp = (JSplitPane) e.getComponent();
          if (nowShowing) {
            ( (JComponent) tmpjsp.getLeftComponent()).setPreferredSize(new Dimension(
                (int) (getSize().width * 0.35), getSize().height));
            ( (JComponent) tmpjsp.getRightComponent()).setPreferredSize(new Dimension(
                (int) (getSize().width * 0.65), getSize().height));
            tmpjsp.resetToPreferredSizes();
          }
        }
      };
      _jsp.addComponentListener(_resizeListener);

      _jsp.setVisible(true);
      _sp.setVisible(true);
      _rp.setVisible(true);
      _jsp.validate();
      refreshSearchPanel();
    }
    else { //!nowShowing

      //wnd
      Dimension wndDim = this.getSize();
      this.getContentPane().remove(_jsp);
      // Detached so resizes made while the restrict panel is hidden no longer reset the split.
      _jsp.removeComponentListener(_resizeListener);

      //sp
      Dimension spDim = _sp.getSize();
      Point p = this.getLocation();
      // Moves the window right by the width being removed, so the search panel keeps its screen
      // position while the window narrows to the panel's width plus a fixed margin.
      setLocation(p.x - 6 + wndDim.width - spDim.width, p.y);
      setSize(spDim.width + 23, wndDim.height);
      this.getContentPane().add("Center", _sp);

      _jsp.setVisible(false);
      _sp.setVisible(true);
      _rp.setVisible(false);

      refreshSearchPanel();
    }
  }

  Core _core;
  Module _module;
  I18N _i18n;
  SearchWnd _thisWnd;

  //wnd size dimensions
  int _spWidth = 578;
  int _spHeight = 410;
  int _rpWidth = 260;

  /**
   * Static, so it is shared by every SearchWnd. It only feeds the cascade offset in showApp.
   */
  static int numWindows = 0;
  SearchPanelGUI _sp;
  RestrictPanel _rp;

  JSplitPane _jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, _rp, _sp);
  EmptyBorder _empty1 = new EmptyBorder(0, 0, 0, 0);
  ComponentAdapter _resizeListener;

  /**
   * The new thread only posts showApp to the event queue, so all Swing setup runs on the event
   * dispatch thread. The panel is captured when startApp is called.
   */
  public void startApp() {
    final SearchPanelGUI sp = _sp;
    final Runnable doShowApp = new Runnable () {
      public void run () {
        showApp(sp);
      }
    };

    Runnable starter = new Runnable () {
      public void run () {
        EventQueue.invokeLater(doShowApp);
      }
    };

    Thread t = new Thread(starter, "Initialize search GUI");
    t.start();
  }

  /**
   * Returned by both the static and the instance accessor, so callers with or without an instance
   * get the same type string.
   */
  private static final String WND_TYPE = "SearchWnd";
  public static String getStaticWndType() {
    return WND_TYPE;
  }

  public String getContainerType() {
    return WND_TYPE;
  }

}
