/*
 * Holds one system's base URL and request headers; setters return this for chaining.
 */
package io.github.peltarel.common.http.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ApiConfig {
	private Map<String, String> headerMap = new HashMap<>();
	private String systemUrl;
}
