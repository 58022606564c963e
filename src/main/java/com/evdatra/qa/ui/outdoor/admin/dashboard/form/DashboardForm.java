/*
 * Page object for the main dashboard. Getters locate the overview counters, the last-day labels
 * and the flot graphs, each as a new CmUiElement with this form as the last argument. Two actions
 * lead away from the page: clicking the first ISP heading returns IspView.expect(), and clicking
 * the notifications menu item returns NotificationView.expect(). Either action can return null
 * when the target view fails to appear. getInstance creates a new form on every call, so the class
 * keeps no state between lookups.
 */
package com.evdatra.qa.ui.outdoor.admin.dashboard.form;

import com.evdatra.qa.framework.CmUiElement;
import com.evdatra.qa.ui.outdoor.admin.Isp.IspView;
import com.evdatra.qa.ui.outdoor.admin.dashboard.NotificationView;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.openqa.selenium.WebElement;

public class DashboardForm extends CmUiElement {
    
    // *** Form variables
    private static Logger logger = LogManager.getLogger(DashboardForm.class);
    
    // *** Constructor
    private DashboardForm() {                               
        // The root locator is the Angular application's html element.
        super("Login Form", "xpath", "//html[@data-ng-app='evdatra']");
    }
   
    // *** Copy to every Form
    /**
     * Get Form instance
     */
    public static DashboardForm getInstance() {
        return new DashboardForm();
    }
    
    // *** Form sub-elements
    // Get all elements carrying a data-a attribute
    public List<WebElement> getDataSelectors() {
        // Returns every element on the page that has a data-a attribute.
        return getWebElementListByLocator("css_selector", "[data-a]");
    }
    
    public String getDashboardText() {
        // Reads the text immediately, so the call fails at once if the heading is absent, instead
        // of returning an element that is checked later.
        return CmUiElement.getInstance("Dashboard Text", "xpath", "//h3[@class='ng-scope']", this).getText();
    }

    public CmUiElement getCountriesCount() {
      // Four counters are siblings under div[3]: countries at div, devices at div[2], stations at
      // div[3] and traffic at div[4].
      return CmUiElement.getInstance("Countrties Number", "xpath", "//section/div/div/div/div/div[3]/div/div", this);
    }

    public CmUiElement getWifiDevicesCount() {
      return CmUiElement.getInstance("WiFi Devices Number", "xpath", "//section/div/div/div/div/div[3]/div[2]/div", this);
    }

    public CmUiElement getWifiStationsCount() {
      return CmUiElement.getInstance("WiFi Stations Number", "xpath", "//section/div/div/div/div/div[3]/div[3]/div", this);
    }

    public CmUiElement getCurrentTraffic() {
      return CmUiElement.getInstance("Current Traffic", "xpath", "//section/div/div/div/div/div[3]/div[4]/div", this);
    }  
    
    public CmUiElement getIsp01ApCount() {
      // Takes the paragraph in the third cell of the first matching table row.
      return CmUiElement.getInstance("Current Traffic", "xpath", "//td[3]/div/p", this);
    }
    
    public CmUiElement getWifiDevicesLastDay() {
      return CmUiElement.getInstance("WiFi Devices Last Day", "xpath", "//div[2]/label", this);
    }

    public CmUiElement getWifiStationsLastDay() {
      return CmUiElement.getInstance("WiFi Stations Last Day", "xpath", "//div[2]/div/div/div[2]/label", this);
    }

    public CmUiElement getCountriesLastDay() {
      return CmUiElement.getInstance("WiFi Countries Last Day", "xpath", "//div[3]/div/div/div/div[2]/label", this);
    }

    public CmUiElement getOverallTrafficLastDay() {
      // Anchored on the panelChart4 id, unlike the other last-day labels, which are found by
      // position alone.
      return CmUiElement.getInstance("Overall Traffic Last Day", "xpath", "//div[@id='panelChart4']/div/div[2]/label", this);
    }
    
    public CmUiElement getWifiDevicesSparkline() {
      // Each graph is identified by its dash2 dataset binding on the flot element.
      return CmUiElement.getInstance("WiFi Devices Graph Data", "xpath", "//flot[@dataset='dash2.wifiDevicesSparkline']", this);
    }
    
    public CmUiElement getWifiStationsSparkline() {
      return CmUiElement.getInstance(" WiFi Stations Graph Data", "xpath", "//flot[@dataset='dash2.wifiStationsSparkline']", this);
    }
    
    public CmUiElement getCountriesSparkline() {
      return CmUiElement.getInstance("WiFI Countries Graph Data", "xpath", "//flot[@dataset='dash2.countriesSparkline']", this);
    }
    
    public CmUiElement getWifiDevicesHealthStatus() {
      return CmUiElement.getInstance("WiFI Devices Health Status Graph Data", "xpath", "//flot[@dataset='dash2.donutData']", this);
    }
    
    public CmUiElement getSocDistribution() {
      return CmUiElement.getInstance("SoC Distribution Graph Data", "xpath", "//flot[@dataset='dash2.pieData']", this); 
    }
    
    public CmUiElement getOverallTrafficWithCapacity() {
      return CmUiElement.getInstance("Overall Traffic with Capacity Graph Data", "xpath", "//flot[@dataset='dash2.barStackeData']", this);
    }
    
    private CmUiElement getFirstIspSelector() {
      // Matches the first h4 heading that carries all three classes.
      return CmUiElement.getInstance("Click First ISP", "css_selector", "h4.media-box-heading.ng-binding", this);
    }
    
    private CmUiElement getNotifications() {
      // Targets the span inside the link of the fourth li element in document order.
      return CmUiElement.getInstance("Get Notifications", "xpath", "//li[4]/a/span", this);
    }
    
    // *** Form sub-actions
    // public
    public IspView clickFirstIspSelector()
    {
      getFirstIspSelector().click();
      // Clicking comes first, and the view check then waits for the ISP form.
      return IspView.expect();
    }
    
    public NotificationView clickNotifications()
    {
      getNotifications().click();
      // Returns the notifications view, or null if that page does not appear after the click.
      return NotificationView.expect();
    }
 }
