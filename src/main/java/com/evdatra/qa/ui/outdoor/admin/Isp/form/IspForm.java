/*
 * Page object for the ISP page, rooted at the html element whose data-ng-app is evdatra. Each
 * getter builds a new CmUiElement from a description, a locator type and a locator, with this form
 * passed as the last argument; nothing is cached between calls. The counters, last-day labels and
 * flot graphs are located by position or by their dataset binding. The single action clicks the
 * first access point row and hands control to ApView.expect, which returns null when that view
 * fails to appear.
 */
package com.evdatra.qa.ui.outdoor.admin.Isp.form;

import com.evdatra.qa.framework.CmUiElement;
import com.evdatra.qa.ui.outdoor.admin.ap.ApView;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.openqa.selenium.WebElement;

public class IspForm extends CmUiElement {
  
  // *** Form variables
  private static Logger logger = LogManager.getLogger(IspForm.class);
  
  // *** Constructor
  private IspForm() {                               
      // The root is the whole Angular page rather than one panel, so any page of the app with this
      // html element matches it.
      super("Login Form", "xpath", "//html[@data-ng-app='evdatra']");
  }
 
  // *** Copy to every Form
  /**
   * Get Form instance
   */
  public static IspForm getInstance() {
      // Each call returns a fresh instance, so callers share no state through this form.
      return new IspForm();
  }
  
  // *** Form sub-elements
  // Get all elements carrying a data-a attribute
  public List<WebElement> getDataSelectors() {
      // Matches every element on the page that carries a data-a attribute, whatever its value.
      return getWebElementListByLocator("css_selector", "[data-a]");
  }
  public CmUiElement getWifiDeviceCount() {
    // The three counters are positional siblings: div[2]/div is devices, div[2]/div[2] is
    // stations, and div[2]/div[3] is traffic.
    return CmUiElement.getInstance("ISP WiFi Devices Number", "xpath", "//section/div/div/div/div/div[2]/div/div", this);
  }

  public CmUiElement getWifiStationCount() {
    return CmUiElement.getInstance("ISP WiFi Stations Number", "xpath", "//section/div/div/div/div/div[2]/div[2]/div", this);
  }

  public CmUiElement getCurrentTraffic() {
    return CmUiElement.getInstance("ISP Current Traffic", "xpath", "//section/div/div/div/div/div[2]/div[3]/div", this);
  }  

  public CmUiElement getWifiDevicesLastDay() {
    return CmUiElement.getInstance("ISP WiFi Devices Last Day", "xpath", "//div[2]/label", this);
  }

  public CmUiElement getWifiStationsLastDay() {
    return CmUiElement.getInstance("ISP WiFi Stations Last Day", "xpath", "//div[2]/div/div/div[2]/label", this);
  }

  public CmUiElement getOverallTrafficLastDay() {
    return CmUiElement.getInstance("ISP Overall Traffic Last Day", "xpath", "//div[3]/div/div/div/div[2]/label", this);
  }
  
  public CmUiElement getWifiDevicesSparkline() {
    // Graphs are found by the Angular expression bound to the flot element's dataset attribute,
    // not by position.
    return CmUiElement.getInstance("ISP WiFi Devices Graph Data", "xpath", "//flot[@dataset='dashisp.wifiDevices']", this);
  }
  
  public CmUiElement getWifiStationsSparkline() {
    return CmUiElement.getInstance("ISP WiFi Stations Graph Data", "xpath", "//flot[@dataset='dashisp.wifiStations']", this);
  }
  
  public CmUiElement getWifiDevicesHealthStatusSparkline() {
    return CmUiElement.getInstance("ISP WiFi Devices Health Status Graph Data", "xpath", "//flot[@dataset='dashisp.donutData']", this);
  }
  
  public CmUiElement getOverallTrafficWithCapacity() {
    return CmUiElement.getInstance("ISP Overall traffic with capacity Graph Data", "xpath", "//flot[@dataset='dashisp.barStackeData']", this);
  }
  
  public CmUiElement getAp01Name() {
    // Row and cell positions are fixed: the first tbody row, second cell for the name and sixth
    // cell for the station count.
    return CmUiElement.getInstance("ISP AP01 NAME", "xpath", "//div[2]/div/div/table/tbody/tr/td[2]", this);
  }
  
  public CmUiElement getAp01WifiStationNumber() {
    return CmUiElement.getInstance("ISP AP01 WiFi Stations Number", "xpath", "//div[2]/div/div/table/tbody/tr/td[6]", this);
  }
  
  private CmUiElement getFirstApSelector() {
    // Matches the cell in a table row that has both the ng-scope and odd classes, so it depends on
    // Angular's odd-row class.
    return CmUiElement.getInstance("Click First AP", "css_selector", "tr.ng-scope.odd > td.ng-binding", this);
  }
  // *** Form sub-actions
  // public
  public ApView clickFirstApSelector()
  {
    getFirstApSelector().click();
    // Clicking must come first; expect then waits for the access point form and returns null if it
    // never appears.
    return ApView.expect();
  }
}
