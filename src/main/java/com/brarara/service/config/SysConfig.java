package com.brarara.service.config;

import com.onehilltech.metadata.MetadataProperty;

/**
 * Class that describes standard system configurations.
 */
public class SysConfig
{
  /// Get the base URL of the app
  @MetadataProperty (name = "API_BASE_URL")
  public String appBaseUrl;

  /// Get the build version of the app.
  @MetadataProperty (name = "VERSION")
  public String version;

  /**
   * Each field is filled from the metadata entry named in its annotation. The name must match that
   * entry exactly, spelling included, or the field stays null.
   */
  @MetadataProperty (name = "DEFAULT_LANGUAGE")
  public String default_language;

  @MetadataProperty (name = "GOOGLE_GECODING_API_KEY")
  public String google_gecoding_api_key;

  @MetadataProperty (name = "EDITION")
  public String edition;

  @MetadataProperty (name="FILE_SERVICE_URL")
  public String fileServiceUrl;
}
