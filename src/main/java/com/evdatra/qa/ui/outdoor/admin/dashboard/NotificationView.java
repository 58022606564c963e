/*
 * Page object for the notifications page, built by expect() once the notification form is visible.
 */
package com.evdatra.qa.ui.outdoor.admin.dashboard;

import com.evdatra.qa.framework.BrowserHost;
import com.evdatra.qa.framework.CmView;
import com.evdatra.qa.ui.outdoor.admin.dashboard.form.NotificationForm;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class NotificationView extends CmView {

  // *** Form variables
  private static final String viewName = "Notification";

  // *** Constructors
  public NotificationView() {
      super("'" + NotificationView.viewName + "' view");
  }

  // *** Copy to every View
  /**
   * Makes sure that view has been rendered and displayed
   */
  public static NotificationView expect() {
      // Create Logger instance
      Logger logger = LogManager.getLogger(NotificationView.class);
      logger.info(String.format("Expect '%s' view", viewName));

      NotificationForm form = NotificationForm.getInstance();
      // Waits on the notification form's root element, which is the same application root used by
      // the other forms.
      boolean viewDisplayed = form.waitUntilVisible();
      if (viewDisplayed == true) {
          return (NotificationView)BrowserHost.getInstance().instantiateView(NotificationView.class);
      } else {
          logger.error(String.format("BLOCKED: '%s' view failed to be displayed", viewName));
          // A null return marks the step as blocked, and callers chaining on the result must check
          // it.
          return null;
      }
  }


  // *** 'View' sub-objects
  // Notification form
  public NotificationForm getNotificationFrom() {
      // Each call builds a new form instance.
      return NotificationForm.getInstance();
  }
}
