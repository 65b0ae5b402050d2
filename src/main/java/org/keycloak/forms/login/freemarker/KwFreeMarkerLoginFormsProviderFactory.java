/*
 * Creates one KwFreeMarkerLoginFormsProvider per session, all sharing the FreeMarkerUtil built in
 * init and released in close. The factory reports the id "freemarker".
 */
package org.keycloak.forms.login.freemarker;

import org.keycloak.Config;
import org.keycloak.forms.login.LoginFormsProvider;
import org.keycloak.forms.login.LoginFormsProviderFactory;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.KeycloakSessionFactory;
import org.keycloak.theme.FreeMarkerUtil;

public class KwFreeMarkerLoginFormsProviderFactory implements LoginFormsProviderFactory {
  private FreeMarkerUtil freeMarker;

  @Override
  public LoginFormsProvider create(KeycloakSession session) {
    return new KwFreeMarkerLoginFormsProvider(session, freeMarker);
  }

  @Override
  public void init(Config.Scope config) {
    // init must run before create, or providers receive a null FreeMarkerUtil.
    freeMarker = new FreeMarkerUtil();
  }

  @Override
  public void postInit(KeycloakSessionFactory factory) {
  }

  @Override
  public void close() {
    freeMarker = null;
  }

  @Override
  public String getId() {
    return "freemarker";
  }
}
