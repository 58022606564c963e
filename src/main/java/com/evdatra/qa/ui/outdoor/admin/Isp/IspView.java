package com.evdatra.qa.ui.outdoor.admin.Isp;

import com.evdatra.qa.framework.BrowserHost;
import com.evdatra.qa.framework.CmView;
import com.evdatra.qa.ui.outdoor.admin.Isp.form.IspForm;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Page object for the ISP page; its root locator is the app's html element, shared with the other
 * forms.
 */
public class IspView extends CmView {

  // *** Form variables
  private static final String viewName = "ISP";

  // *** Constructors
  public IspView() {
      super("'" + IspView.viewName + "' view");
  }

  // *** Copy to every View
  /**
   * Makes sure that view has been rendered and displayed
   */
  public static IspView expect() {
      // Create Logger instance
      Logger logger = LogManager.getLogger(IspView.class);
      logger.info(String.format("Expect '%s' view", viewName));

      IspForm form = IspForm.getInstance();
      boolean viewDisplayed = form.waitUntilVisible();
      if (viewDisplayed == true) {
          return (IspView)BrowserHost.getInstance().instantiateView(IspView.class);
      } else {
          logger.error(String.format("BLOCKED: '%s' view failed to be displayed", viewName));
          return null;
      }
  }


  // *** 'View' sub-objects
  // ISP form
  public IspForm getIspForm() {
      // Builds a new form object on every call; nothing is cached.
      return IspForm.getInstance();
  }
}
