/*
 * Keeps one shared browser session that drives Chrome through a remote Selenium hub, and offers
 * lookup helpers that search the page by locator, by ordinal, by attribute text and inside parent
 * elements. getInstance builds the host lazily, and the constructor opens the remote session at
 * once. quit ends the session and clears the shared instance, so the next getInstance starts a new
 * browser. The hub address is read from CmEnvironment when the class loads. Most lookups catch
 * WebDriverException, log a warning and return null, so callers must check for null rather than
 * catch.
 */
package com.evdatra.qa.framework;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.support.PageFactory;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class BrowserHost {

    /**
     * Timeout in seconds for the explicit wait in waitUntilVisible. It is separate from the
     * 30-second implicit wait set on the driver, which every findElement call also waits out
     * before it fails.
     */
    private static int waitLimit = 8;
    /**
     * Null until the constructor builds the remote session, null again after quit, and also null
     * when the chromedriver file is absent at start-up.
     */
    private WebDriver driver;
    
    /**
     * Shared instance handed out by getInstance; close resets it to null.
     */
    private static BrowserHost uiHost;

    private static String selHubProtocol = "http";
    /**
     * Read once, when this class first loads, from CmEnvironment. CmEnvironment takes the hub from
     * the selenium.hub system property when its own instance is first created, so later changes to
     * that property are not seen here.
     */
    private static String selHubDomain = CmEnvironment.getInstance().getSeleniumHubDomain();
    private static String selHubPath = "wd/hub";
    

    private BrowserHost() throws MalformedURLException {
        instantiateUiDriver();
    }

    /**
     * If the hub URL is malformed, the error is printed and null is returned, and the next call
     * tries again. A host is still returned when the chromedriver file is missing, but its driver
     * is null.
     */
    public static BrowserHost getInstance() {
        if (uiHost == null) {
            try {
        		uiHost = new BrowserHost();
        	} catch (MalformedURLException e) {
        		System.out.println("BrowserHost: Erro: " + e);
        		e.printStackTrace();
        	}
        }
        return uiHost;
    }

    /**
     * Only clears the shared reference; quit releases the driver before calling this.
     */
    private static void close() {
        uiHost = null;
    }

    /**
     * Quits the driver only if one exists, then drops both the driver and the shared instance, so
     * the next getInstance opens a fresh browser.
     */
    public void quit() {
        if (driver != null) {
            driver.quit();
        }
        driver = null;
        close();
    }

    public void load(String uri) {
        getLogger().info(String.format("Navigate directly to %s", uri));
        getDriver().get(uri);
    }
    
    /**
     * Returns the first match page-wide. When none is found, it logs a warning and returns null,
     * after the implicit wait has run out.
     */
    public WebElement findUiElement(By locator) {
        try {
            return getDriver().findElement(locator);
        } catch (WebDriverException e) {
            getLogger().warn(
                    String.format("WARNING: Unable to locate element '%s'",
                                  locator.toString()));
        }
        return null;
    }

    /**
     * The ordinal is 1-based: ordinal 3 gives index 2, the third match. An empty result returns
     * null. An ordinal beyond the match count raises IndexOutOfBoundsException, which is not
     * caught here.
     */
    public WebElement findUiElement(By locator, int ordinal) {
        int index = ordinal - 1;
        try {
            List<WebElement> elements = getDriver().findElements(locator);
            if (elements != null && elements.size() != 0) {
                return elements.get(index);
            }
        } catch (WebDriverException e) {
            getLogger().warn(
                    String.format("WARNING: Unable to locate element '%s'",
                                  locator.toString()));
        }
        return null;
    }

    /**
     * parent must be non-null. Only a WebDriverException from the search is turned into null.
     */
    public WebElement findUiElement(By locator, WebElement parent) {
        try {
            return parent.findElement(locator);
        } catch (WebDriverException e) {
            getLogger().warn(
                    String.format("WARNING: Unable to locate element '%s' in '%s'",
                                  locator.toString(), parent.toString()));
        }
        return null;
    }

    /**
     * Walks down three levels, each taking the first match of its locator inside the one above. A
     * failure at any level returns null.
     */
    public WebElement findUiElement(By locator, By parentLocator,
            By grandparentLocator) {
        try {
            return getDriver().findElement(grandparentLocator)
                              .findElement(parentLocator)
                              .findElement(locator);
        } catch (WebDriverException e) {
            getLogger().warn(
                    String.format(
                            "WARNING: Unable to locate element '%s' in '%s' in '%s' within %d seconds",
                            locator.toString(),
                            parentLocator.toString(),
                            grandparentLocator.toString(),
                            waitLimit));
        }
        return null;
    }

    /**
     * Unlike the other lookups, a missing grandparent is not caught here, and its
     * WebDriverException reaches the caller.
     */
    public WebElement findUiElement(By locator, By parentLocator,
            String parentAttribute, String parentAttributeValue,
            By grandparentLocator) {
        WebElement grandparent = getDriver().findElement(grandparentLocator);
        List<WebElement> candidateParentElements = grandparent.findElements(parentLocator);
        // Candidates are tried in page order. One whose attribute matches but lacks the target
        // logs a warning, and the loop moves on to the next, so the first candidate that both
        // matches and holds the element wins.
        for (WebElement candidate : candidateParentElements) {
            String attribute = candidate.getAttribute(parentAttribute);
            // contains is a substring test: the value "row" matches the class "row selected" and
            // also "rowspan".
            if (attribute != null && attribute.contains(parentAttributeValue)) {
                try {
                    return candidate.findElement(locator);
                } catch (WebDriverException e) {
                    getLogger().warn(
                            String.format(
                                    "WARNING: Unable to locate element '%s' in parent element '%s' with attribute '%s=\"%s\"' in region '%s'",
                                    locator.toString(), 
                                    parentLocator.toString(),
                                    parentAttribute,
                                    parentAttributeValue,
                                    grandparentLocator.toString()));
                }
            }
        }
        // Reached when no candidate matched the attribute or when none held the element; only the
        // second case has logged a warning.
        return null;
    }

    /**
     * Picks the ordinal-th (1-based) page-wide match of parentLocator and returns the first
     * locator match inside it. For example, ordinal 2 searches inside the second parent.
     */
    public WebElement findUiElement(By locator, int ordinal, By parentLocator) {
        int index = ordinal - 1;
        try {
            List<WebElement> elements = getDriver().findElements(parentLocator);
            if (elements != null && elements.size() != 0) {
                WebElement element = elements.get(index);
                return element.findElement(locator);
            }
        } catch (WebDriverException e) {
            getLogger().warn(
                    String.format("WARNING: Unable to locate element '%s' in '%s'",
                                  locator.toString(), parentLocator.toString()));
        }
        return null;
    }
    
    /**
     * Same as the variant above, except that the parents are counted only inside the first
     * grandparent match.
     */
    public WebElement findUiElement(By locator, By parentLocator, int ordinal,
                                   By grandparentLocator) {
        int index = ordinal - 1;
        try {
            List<WebElement> elements = getDriver().findElement(grandparentLocator)
                                                   .findElements(parentLocator);
            if (elements != null && elements.size() != 0) {
                WebElement element = elements.get(index);
                return element.findElement(locator);
            }
        } catch (WebDriverException e) {
            getLogger().warn(
                    String.format("WARNING: Unable to locate element '%s' in '%s' in '%s'",
                                  locator.toString(),
                                  parentLocator.toString(),
                                  grandparentLocator.toString()));
        }
        return null;
    }

    /**
     * Returns the first element that matches locator inside the first parentLocator match and also
     * contains a childLocator match.
     */
    public WebElement findUiElementByChild(By locator, By childLocator,
            By parentLocator) {
        List<WebElement> candidates = findUiElements(locator, parentLocator);
        if (candidates != null) {
            for (WebElement candidate : candidates) {
                try {
                    // The search is only a test. A failed search means this candidate lacks the
                    // child, so it is skipped without logging.
                    candidate.findElement(childLocator);
                    return candidate;
                } catch (WebDriverException e) {
                }
            }
        }
        // One warning covers both cases: the region is missing, or no candidate has the child.
        getLogger().warn(
                String.format(
                        "WARNING: Unable to locate element '%s' with child element '%s' in region '%s'",
                        locator, childLocator, parentLocator));
        return null;
    }

    /**
     * Returns null when the parent is missing, but an empty list when the parent has no matches;
     * callers such as findUiElementByChild check for null.
     */
    public List<WebElement> findUiElements(By locator, By parentLocator) {
        try {
            return getDriver().findElement(parentLocator).findElements(locator);
        } catch (WebDriverException e) {
            getLogger().warn(
                    String.format("WARNING: Unable to locate elements '%s' in '%s'",
                                  locator.toString(), parentLocator.toString()));
        }
        return null;
    }

    public void deleteCookie(String name) {
        getDriver().manage().deleteCookieNamed(name);
    }

    /**
     * PageFactory.initElements creates an instance of viewClass using the driver and fills its
     * annotated fields. The cast fails with ClassCastException unless viewClass is a CmUiElement
     * type.
     */
    public <T> CmUiElement instantiateView(Class<T> viewClass) {
        return (CmUiElement) PageFactory.initElements(getDriver(), viewClass);
    }

    /**
     * Polls for up to waitLimit seconds until an element matching the locator is present and
     * visible. A timeout arrives as a TimeoutException, which is a WebDriverException subtype, so
     * it is reported as false rather than thrown.
     */
    public boolean waitUntilVisible(By locator) {
    	try {
            new WebDriverWait(getDriver(), waitLimit).until(ExpectedConditions.visibilityOfElementLocated(locator));
        } catch (WebDriverException e) {
            getLogger().warn(
            		String.format("WARNING: Element '%s' failed to be displayed", 
            					  locator.toString()));
            return false;
        }
    	return true;
    }

	/**
	 * Returns the first element, page-wide, whose attribute contains attributeValue.
	 */
	public WebElement findUiElement(By locator, String attribute,
			String attributeValue) {
		return findUiElement(locator, attribute, attributeValue, 1);
	}

	/**
	 * The ordinal is 1-based and counts matches inside the parent's element.
	 */
	public WebElement findUiElement(By locator, Integer ordinal,
			CmUiElement parent) {
		try {
			List<WebElement> elements = parent.getElement().findElements(locator);
			if (elements.size() != 0) {
				return elements.get(ordinal - 1);
			}
		} catch (WebDriverException e) {
			getLogger().warn(
					String.format("WARNING: Unable to locate element '%s' in '%s'",
								  locator.toString(), parent.toString()));
		}
		return null;
	}

	public WebElement findUiElement(By locator, String attribute,
			String attributeValue, By parentLocator) {
		return findUiElement(locator, attribute, attributeValue, 1, parentLocator);
	}

	/**
	 * The ordinal is 1-based and counts, page-wide, only the elements whose attribute contains
	 * attributeValue.
	 */
	public WebElement findUiElement(By locator, String attribute,
			String attributeValue, Integer ordinal) {
		try {
			return withAttribute(getDriver().findElements(locator), attribute, attributeValue, ordinal);
		} catch (WebDriverException e) {
			getLogger().warn(
					String.format("WARNING: Unable to locate element '%s' with attribute '%s=\"%s\"'",
								  locator.toString(), attribute, attributeValue));
		}
		return null;
	}

	/**
	 * Same as above, but only the elements inside the first parentLocator match are counted.
	 */
	public WebElement findUiElement(By locator, String attribute,
			String attributeValue, Integer ordinal, By parentLocator) {
		List<WebElement> elements = findUiElements(locator, parentLocator);
		return elements == null ? null : withAttribute(elements, attribute, attributeValue, ordinal);
	}

	/**
	 * The ordinal-th (1-based) of the elements whose attribute contains attributeValue, or null
	 * when fewer do. The search stops at that element.
	 */
	private WebElement withAttribute(List<WebElement> elements, String attribute,
			String attributeValue, int ordinal) {
		int matches = 0;
		for (WebElement element : elements) {
			String attributeElement = element.getAttribute(attribute);
			// Because && short-circuits, ++matches runs only when the attribute check passes, so
			// only matching elements are counted. With the value "btn", ordinal 2 and classes
			// "btn", "link", "btn big", the third element is returned. An ordinal of 0 or less
			// never equals the count, so the result is null.
			if ((attributeElement != null) && (attributeElement.contains(attributeValue))
					&& ++matches == ordinal) {
				return element;
			}
		}
		return null;
	}

    public WebDriver getDriver() {
        return driver;
    }

    /**
     * No session is opened unless the chromedriver file exists under the working directory's test
     * resources; its path is also published as webdriver.chrome.driver. The session itself runs on
     * the hub with Chrome capabilities.
     */
    private void instantiateUiDriver() throws MalformedURLException {
        if (driver == null) {
        	
        	// Backslashes are turned into slashes, so a working directory written with backslashes
        	// still forms a usable path.
        	String chromeDriverPath = System.getProperty("user.dir").replace("\\", "/") + 
            							"/src/test/resources/webdriver/chrome/mac/chromedriver";
        		 
            getLogger().debug("Chrome driver path: " + chromeDriverPath);

            if (new File(chromeDriverPath).exists()) {
            	System.setProperty("webdriver.chrome.driver", chromeDriverPath);
                
                driver = new RemoteWebDriver(new URL(getUri()), DesiredCapabilities.chrome());
                // Every findElement call made through this driver waits up to 30 seconds for a
                // match before it fails.
                driver.manage().timeouts().implicitlyWait(30, TimeUnit.SECONDS);
                
                getLogger().debug("Completed to setup RemoteWebDriver..");
            }
            else {
            	getLogger().error("BLOCKED: WebDriver executable not found at " + chromeDriverPath );
            }
            
        }
    }

    private static String getUri() {
        return String.format("%s://%s/%s", selHubProtocol, selHubDomain, selHubPath);
    }

    /**
     * Looked up on each call; log4j hands back the same logger for the same class.
     */
    private Logger getLogger() {
        return LogManager.getLogger(getClass());
    }

}
