/*
 * Immutable version and build-number pair; Lombok generates the getters and constructor.
 */
package org.keycloak.forms.login.freemarker.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ApplicationVersion {
  private final String version;
  private final String buildNumber;
}
