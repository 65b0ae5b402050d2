/*
 * Checks that the login forms provider puts, as its applicationVersion attribute, the first line
 * of the appVersion and buildNumber files found under the METADATA_PATH directory. Each test
 * writes those files on disk, then render builds a provider through the registered factory and
 * reads the attribute back. Files are read again on every render.
 */
package org.keycloak.forms.login.freemarker;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ServiceLoader;

import javax.ws.rs.core.UriBuilder;

import org.junit.Test;
import org.keycloak.forms.login.LoginFormsPages;
import org.keycloak.forms.login.LoginFormsProviderFactory;
import org.keycloak.forms.login.freemarker.model.ApplicationVersion;
import org.keycloak.models.KeycloakContext;
import org.keycloak.models.KeycloakSession;

public class KwFreeMarkerLoginFormsProviderFactoryTest {

  /**
   * Looks the factory up among the registered services; if it isn't registered, get throws
   * NoSuchElementException and the test fails.
   */
  private ApplicationVersion render() {
    KeycloakSession session = mock(KeycloakSession.class);
    when(session.getContext()).thenReturn(mock(KeycloakContext.class));
    // Found as Keycloak finds it: through the service registration.
    LoginFormsProviderFactory factory = ServiceLoader.load(LoginFormsProviderFactory.class).stream()
        .map(ServiceLoader.Provider::get).filter(KwFreeMarkerLoginFormsProviderFactory.class::isInstance)
        .findFirst().get();
    factory.init(null);
    KwFreeMarkerLoginFormsProvider provider = (KwFreeMarkerLoginFormsProvider) factory.create(session);
    provider.createCommonAttributes(null, null, null, mock(UriBuilder.class), LoginFormsPages.LOGIN);
    return (ApplicationVersion) provider.attributes.get("applicationVersion");
  }

  private Path write(String key, String text) throws Exception {
    // METADATA_PATH must be set, because Paths.get throws NullPointerException on a null first
    // part. The path is returned so a caller can delete the file.
    Path file = Paths.get(System.getenv("METADATA_PATH"), key);
    Files.createDirectories(file.getParent());
    return Files.write(file, text.getBytes());
  }

  @Test
  public void rendersFirstLinesOfMetadataFiles() throws Exception {
    write("appVersion", "1.4.2\nnot shown\n");
    write("buildNumber", "317\n");
    ApplicationVersion applicationVersion = render();
    assertEquals("1.4.2", applicationVersion.getVersion());
    assertEquals("317", applicationVersion.getBuildNumber());
  }

  @Test
  public void missingOrEmptyFileIsUnreachableAndChangesShowOnNextRender() throws Exception {
    write("appVersion", "");
    // Writing first makes sure the file exists, since Files.delete throws if it is absent, so
    // buildNumber ends up missing whatever earlier tests left.
    Files.delete(write("buildNumber", ""));
    ApplicationVersion unreachable = render();
    assertEquals("data unreachable", unreachable.getVersion());
    assertEquals("data unreachable", unreachable.getBuildNumber());
    write("appVersion", "2.0.0");
    // A new provider reads the new content, so the value is not kept from the earlier render.
    assertEquals("2.0.0", render().getVersion());
  }
}
