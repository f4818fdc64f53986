package com.brarara.service.cache.disc.naming;

/**
 * Implementation of {@linkplain FileNameGenerator filename generator} that
 * uses the hash code of the image URI as file name.
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

	public HashCodeFileNameGenerator() {
	}

	@Override
	public String generate(String imageUri) {
		// hashCode may be negative, so names can start with '-'. Distinct URIs can also collide.
		return String.valueOf(imageUri.hashCode());
	}

}
