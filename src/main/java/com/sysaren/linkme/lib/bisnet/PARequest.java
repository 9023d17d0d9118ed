/*
 * Runs one blocking HTTP call: exec calls send, which posts the form built by form() from this
 * object's annotated fields, reads the body as UTF-8 and returns it for Gson to parse into
 * responseClass. exec then calls the callback once, with a successful or failed BaseStatus.
 */
package com.sysaren.linkme.lib.bisnet;

import com.google.gson.Gson;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.RequestParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A call of the app's API: sends the {@link RequestParameter} fields as a form, reads the JSON
 * answer into the response class and hands it to the callback. Runs on the calling thread.
 * <p>
 * When the system property {@code linkme.api} is set (e.g. {@code http://127.0.0.1:8080}), the
 * request goes to that scheme, host and port with the url's own path.
 */
public abstract class PARequest<T> {
    private final Class<T> responseClass;
    private final IRequestCallBack<T> callBack;

    public PARequest(Class<T> responseClass, IRequestCallBack<T> callBack) {
        this.responseClass = responseClass;
        this.callBack = callBack;
    }

    protected abstract String getReqUrl();

    protected abstract String getReqMethod();

    public void exec() {
        T response;
        try {
            // Any failure, from a bad url, network error or HTTP status to malformed JSON, becomes
            // a failed status with a null response. Gson gives null for an empty body, which
            // passes as success with a null response.
            response = new Gson().fromJson(send(), responseClass);
        } catch (Exception e) {
            callBack.onResponse(new BaseStatus(e), null);
            return;
        }
        // The success call sits outside the try, so an exception from the callback propagates
        // instead of triggering a second, failed callback.
        callBack.onResponse(new BaseStatus(null), response);
    }

    private String send() throws IOException, IllegalAccessException {
        URL url = new URL(getReqUrl());
        String api = System.getProperty("linkme.api");
        if (api != null && !api.isEmpty()) {
            url = new URL(new URL(api), url.getFile());
        }
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod(getReqMethod());
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Any status other than 200, 204 included, counts as failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                return body.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    private String form() throws IllegalAccessException, IOException {
        StringBuilder form = new StringBuilder();
        // Walks from the runtime subclass up through its superclasses, so inherited annotated
        // fields are sent too, after the subclass's own; order within one class follows
        // getDeclaredFields, which promises none.
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(RequestParameter.class)) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(this);
                // Null fields are left out; a subclass field page = 2 and an inherited token = "x
                // y" give page=2&token=x+y.
                if (value != null) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(field.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                }
            }
        }
        return form.toString();
    }
}
