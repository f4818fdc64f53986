/*
 * Holds configuration values, each public field annotated with the metadata key it is bound to
 * through MetadataProperty; version fields are ints, URLs and the API key are strings. Nothing
 * here fills or checks them.
 */
package com.brarara.mundo.config;

import com.onehilltech.metadata.MetadataProperty;

public class SysConfig {

    @MetadataProperty(name = "KAYLE_URL")
    public String kayleUrl;

    @MetadataProperty(name = "KAYLE_VERSION")
    public int kayleVersion;

    @MetadataProperty(name = "STATIC_LIBS_VERSION")
    public int staticLibsVersion;

    @MetadataProperty(name = "DNS_URL")
    public String dnsUrl;
    @MetadataProperty(name = "GOOGLE_MAP_API_KEY")
    public String googleMapApiKey;

    @MetadataProperty(name = "KAYLE_VERSION_V2")
    public int kayleVersionV2;

    @MetadataProperty(name = "KAYLE_V2_URL")
    public String kayleV2Url;
}
