/*
 * Adds an application version and build number to the common attributes that every login page is
 * built with, on top of the FreeMarker provider's own attributes. Each value is the first line of
 * a file named by the METADATA_PATH environment variable followed by the key. A missing or
 * unreadable file gives the text "data unreachable" instead of an error.
 */
package org.keycloak.forms.login.freemarker;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;

import javax.ws.rs.core.UriBuilder;

import lombok.SneakyThrows;

import org.jboss.logging.Logger;
import org.keycloak.forms.login.LoginFormsPages;
import org.keycloak.forms.login.freemarker.model.ApplicationVersion;
import org.keycloak.models.KeycloakSession;
import org.keycloak.theme.FreeMarkerUtil;
import org.keycloak.theme.Theme;

public class KwFreeMarkerLoginFormsProvider extends FreeMarkerLoginFormsProvider {

  Logger logger = Logger.getLogger(this.getClass());

  public KwFreeMarkerLoginFormsProvider(KeycloakSession session, FreeMarkerUtil freeMarker) {
    super(session, freeMarker);
  }

  @Override
  @SneakyThrows
  protected void createCommonAttributes(Theme theme, Locale locale, Properties messagesBundle, UriBuilder baseUriBuilder, LoginFormsPages page) {
    String version = getAppMetadata("appVersion");
    String buildNumber = getAppMetadata("buildNumber");

    logger.info("version: " + version);
    logger.info("buildNumber: " + buildNumber);

    super.createCommonAttributes(theme, locale, messagesBundle, baseUriBuilder, page);

    attributes.put("applicationVersion", new ApplicationVersion(version, buildNumber));
  }

  private String getAppMetadata(String key) {
    logger.info("get app metadata by key - " + key);
    // No separator is added, so METADATA_PATH must end with one: "/meta/" and "appVersion" give
    // /meta/appVersion. If the variable is unset, the path becomes "nullappVersion".
    File appMetadataFile = new File(System.getenv("METADATA_PATH") + key);
    return getData(appMetadataFile);
  }

  private String getData(File file) {
    if (file.exists()) {
      logger.info("File name: " + file.getName());
      try {
        // An empty file makes get(0) throw, so it also returns "data unreachable".
        return Files.readAllLines(file.toPath()).get(0);
      } catch (Exception e) {
        logger.error("The error during getting data about app version: " + "\n" + e.getMessage());
        return "data unreachable";
      }
    } else {
      logger.error("The file does not exist.");
      return "data unreachable";
    }
  }
}
