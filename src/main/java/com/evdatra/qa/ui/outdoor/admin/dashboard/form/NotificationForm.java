/*
 * Page object for the notifications page, with the signup link, the notification table, and two
 * folder links that each return NotificationView.expect() after a click. callJavascript runs an
 * expression through the current WebDriver and logs its value at debug level.
 */
package com.evdatra.qa.ui.outdoor.admin.dashboard.form;

import com.evdatra.qa.framework.BrowserHost;
import com.evdatra.qa.framework.CmUiElement;
import com.evdatra.qa.ui.outdoor.admin.dashboard.NotificationView;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.openqa.selenium.JavascriptExecutor;

public class NotificationForm extends CmUiElement {
  
  // *** Form variables
  private static Logger logger = LogManager.getLogger(NotificationForm.class);
  
  // *** Constructor
  private NotificationForm() {                               
      super("Login Form", "xpath", "//html[@data-ng-app='evdatra']");
  }
 
  // *** Copy to every Form
  /**
   * Get Form instance
   */
  public static NotificationForm getInstance() {
      return new NotificationForm();
  }
  
  public CmUiElement getNotificationSignupHref() {
    // Found by the exact href of the signups folder route.
    return CmUiElement.getInstance("Notification Signup Text", "xpath", "//a[@href='#/app/notifications/folder/signups']", this);
  }
  
  private CmUiElement getUpdatesLink() {
    // Matches the second span inside the first link in document order.
    return CmUiElement.getInstance("Click Updates", "xpath", "//a/span[2]", this);
  }
  
  private CmUiElement getEventsLink() {
    // Same shape as the updates link, but limited to the link in the third li element.
    return CmUiElement.getInstance("Click Events", "xpath", "//li[3]/a/span[2]", this);
  }
  
  public CmUiElement getNotificationsListElem() {
    // The class attribute must match this whole string exactly, in this order, for the table to be
    // found.
    return CmUiElement.getInstance("Get Notificatin List Element", "xpath", "//table[@class='table table-hover mb-notifications ng-scope']", this);
  }    
  
  // Evaluates the given JavaScript expression in the browser and logs its result
  public void callJavascript(String command) {
    // The driver from BrowserHost must support JavaScript execution, or this cast throws
    // ClassCastException.
    JavascriptExecutor js = (JavascriptExecutor) BrowserHost.getInstance().getDriver();
    // The command is prefixed with "return", so it must be a single expression whose value comes
    // back to Java.
    Object obj = js.executeScript("return " + command);
    getLogger().debug(obj);
  }
  
  public NotificationView clickUpdatesLink() {
    getUpdatesLink().click();
    // Both links stay on the notifications page, so each click is followed by the same view check.
    return NotificationView.expect();
  }
  
  public NotificationView clickEventsLink() {
    getEventsLink().click();
    return NotificationView.expect();
  }
}
