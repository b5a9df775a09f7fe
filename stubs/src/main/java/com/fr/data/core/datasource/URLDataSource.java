// Replacement for the framework's file source: a URL or a file path inside the home folder, with ${name} parameters.
package com.fr.data.core.datasource;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.stable.ProductConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class URLDataSource {

    private static final int TIMEOUT_MILLIS = 10000;

    private final String path;
    private final Parameter[] parameters;

    public URLDataSource(String path, Parameter[] parameters) {
        this.path = path;
        this.parameters = parameters;
    }

    /**
     * Opens the path with the given parameter values, or this source's own when none are given.
     */
    public InputStream getSourceStream(Parameter[] values) throws Exception {
        String target = ParameterHelper.analyze4Templatee(path, values == null || values.length == 0 ? parameters : values);
        URL url;
        try {
            url = new URL(target);
        } catch (MalformedURLException e) {
            File home = new File(ProductConstants.getEnvHome()).getCanonicalFile();
            File file = new File(home, target).getCanonicalFile();
            if (!file.toPath().startsWith(home.toPath())) {
                throw new IllegalArgumentException("file outside the home folder: " + target);
            }
            return new FileInputStream(file);
        }
        if (!"http".equals(url.getProtocol()) && !"https".equals(url.getProtocol())) {
            throw new IllegalArgumentException("only http and https addresses are read: " + target);
        }
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection.getInputStream();
    }
}
