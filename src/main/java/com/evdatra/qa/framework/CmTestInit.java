/*
 * Abstract TestNG base that frames each test method with the shared browser from BrowserHost.
 * Before a method runs, it logs the start and deletes a session cookie; because that goes through
 * getInstance, it also opens a browser when none exists. After the method, the browser is quit, so
 * each method gets a fresh session. The constructor sets up console logging once per JVM. After
 * the class, the browser is quit again, and the class fails if verificationErrors holds any text.
 */
package com.evdatra.qa.framework;

import java.lang.reflect.Method;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;

public abstract class CmTestInit {
    
    private Logger logger;
    private String testMethodName;
    private static Logger rootLogger;
    private String className;
    
    public static final String DEV = "under_development";
    public static final String DASHBOARD_ADMIN = "dashboard admin";
    public static final String LOGIN = "login";

    protected static final String OUTDOOR_WEB_ADMIN = "outdoor_web_admin";
    protected static final String DASHBOARD_ISP = "dashboard isp";
    protected static final String DASHBOARD_AP = "dashboard ap";
    protected static final String DASHBOARD_STATION = "dashboard station";
    protected static final String NOTIFICATION = "notification";
    protected static final String SWUPGRADE_API ="SwUpgrade_MS";
    
    private StringBuffer verificationErrors = new StringBuffer();

    protected CmTestInit(  ) { 

        // Class.toString gives "class com.x.LoginTest"; removing the prefix leaves
        // "com.x.LoginTest", which is used as the logger name and in the log lines.
        className = this.getClass()
                        .toString()
                        .replace("class ", "");
        initializeLogging();
    }

    @BeforeMethod(alwaysRun = true)
    public void beginExecution(Method method) {
        testMethodName = method.getName();
        getLogger().info(String.format("\nEXECUTING %s - %s...", getTestClass(), testMethodName));
        deleteCookies();
        getLogger().info("\nSTEPS:");
    }
    
    @AfterMethod(alwaysRun = true)
    public void terminateExecution() {
        getLogger().info(
                String.format("TERMINATING %s - %s\n", getTestClass(), testMethodName));
        BrowserHost.getInstance().quit();
    }

    @AfterClass(alwaysRun = true)
    public void tearDown() throws Exception {
        BrowserHost.getInstance().quit();
        String verificationErrorString = verificationErrors.toString();
        if (!"".equals(verificationErrorString)) {
            Assert.fail(verificationErrorString);
        }
    }

    private Logger getLogger() {
        if (logger == null) {
            logger = LogManager.getLogger(className);
        }
        return logger;
    }

    private void deleteCookies() {
        BrowserHost.getInstance().deleteCookie("CM_OUTDOOR_ADMIN");
    }
    
    private void initializeLogging() {
        // rootLogger is static, so only the first test instance adds the console appender. Without
        // this guard, every instance would add another appender and each line would print again.
        if (rootLogger == null) {
            rootLogger = LogManager.getRootLogger();
            rootLogger.addAppender(new ConsoleAppender(new PatternLayout()));
            rootLogger.setLevel(Level.INFO);
        }
    }

    private String getTestClass() {
        return className;
    }

}
