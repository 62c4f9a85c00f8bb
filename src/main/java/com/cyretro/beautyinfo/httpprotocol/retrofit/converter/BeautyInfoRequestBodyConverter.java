/*
 * Serializes an outgoing object to a UTF-8 JSON request body. convert delegates to toRequestBody,
 * which streams the Gson adapter's output into an in-memory okio buffer and wraps the resulting
 * bytes with a JSON media type.
 */
package com.cyretro.beautyinfo.httpprotocol.retrofit.converter;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

class BeautyInfoRequestBodyConverter<T> implements Converter<T, RequestBody> {
    /**
     * This value is sent as the Content-Type of every body built here.
     */
    private static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset charset = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    @Override
    public RequestBody convert(@NonNull T target) throws IOException {
        return toRequestBody(target);
    }

    BeautyInfoRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public RequestBody toRequestBody(@NonNull T target) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), charset);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, target);
        // Closing the writer flushes its buffered characters into the buffer, so reading the bytes
        // before this step would give truncated JSON.
        jsonWriter.close();
        return RequestBody.create(mediaType, buffer.readByteString());
    }
}
