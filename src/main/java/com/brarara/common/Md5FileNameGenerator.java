package com.brarara.common;

/**
 * Static access to the cache's MD5 file-name generator
 * (com.brarara.service.cache.disc.naming.Md5FileNameGenerator), whose generate is an instance
 * method of its FileNameGenerator interface. The name is the MD5 of the text in base 36.
 */
public class Md5FileNameGenerator {

    private static final com.brarara.service.cache.disc.naming.Md5FileNameGenerator GENERATOR =
            new com.brarara.service.cache.disc.naming.Md5FileNameGenerator();

    public static String generate(String url) {
        return GENERATOR.generate(url);
    }
}
