/*
 * Holds one shared table from environment keys to the host strings that tests read. Each fixed web
 * host is stored with a credential prefix, and the Selenium hub comes from the selenium.hub system
 * property or a built-in default. A current host can be added later with setCurrDomain. The table
 * is filled when getInstance first builds the object.
 */
package com.evdatra.qa.framework;

import java.util.HashMap;
import java.util.Map;

public class CmEnvironment {

    private static CmEnvironment environment;

    private static final String seleniumHub = "selenium_hub";
    private static final String dev = "dev";
    private static final String di = "di"; 	
    private static final String stage = "stage";
    private static final String curr = "curr";

    /**
     * Static, so every caller sees the entry that setCurrDomain puts.
     */
    private static final Map<String, String> domains = new HashMap<String, String>();
    private static final String basicAuthCredential = "USERNAME:PASSWORD@";

    private CmEnvironment() {
        domains.put(dev, basicAuthCredential+"dev.web.example-app.example");
        domains.put(di, basicAuthCredential+"di.web.example-app.example");
        domains.put(stage, basicAuthCredential+"stage.web.example-app.example");
        domains.put(seleniumHub, System.getProperty("selenium.hub", "203.0.113.10:4445"));
        
    }

    public static CmEnvironment getInstance() {
        if (environment == null) {
            environment = new CmEnvironment();
        }
        return environment;
    }

    public void setCurrDomain(String currDomain) {
        domains.put(curr, "USERNAME:PASSWORD@" + currDomain);
    }

    /**
     * Returns null until setCurrDomain has been called.
     */
    public String getCurrDomain() {
        return getServerAddress(curr);
    }

    public String getDevDomain() {
        return getServerAddress(dev);
    }
    
    public String getDiDomain() {
    	return getServerAddress(di);
    }

    public String getStageDomain() {
        return getServerAddress(stage);
    }

    public String getSeleniumHubDomain() {
        return getServerAddress(seleniumHub);
    }

    private String getServerAddress(String server) {
        return domains.get(server);
    }

}
