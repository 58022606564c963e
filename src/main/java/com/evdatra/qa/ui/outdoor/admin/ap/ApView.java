package com.evdatra.qa.ui.outdoor.admin.ap;

import com.evdatra.qa.framework.BrowserHost;
import com.evdatra.qa.framework.CmView;
import com.evdatra.qa.ui.outdoor.admin.ap.form.ApForm;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Page object for a single access point, reached from the ISP table.
 */
public class ApView extends CmView {

  // *** Form variables
  private static final String viewName = "Access Point";

  // *** Constructors
  public ApView() {
      super("'" + ApView.viewName + "' view");
  }

  // *** Copy to every View
  /**
   * Makes sure that view has been rendered and displayed
   */
  public static ApView expect() {
      // Create Logger instance
      Logger logger = LogManager.getLogger(ApView.class);
      logger.info(String.format("Expect '%s' view", viewName));

      ApForm form = ApForm.getInstance();
      boolean viewDisplayed = form.waitUntilVisible();
      if (viewDisplayed == true) {
          return (ApView)BrowserHost.getInstance().instantiateView(ApView.class);
      } else {
          logger.error(String.format("BLOCKED: '%s' view failed to be displayed", viewName));
          return null;
      }
  }


  // *** 'View' sub-objects
  // Access Point form
  public ApForm getApForm() {
      // Builds a new form object on every call; nothing is cached.
      return ApForm.getInstance();
  }
}
