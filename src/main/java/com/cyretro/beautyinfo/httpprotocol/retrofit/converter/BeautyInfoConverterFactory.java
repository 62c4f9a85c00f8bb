/*
 * Plugs Gson into Retrofit. For every requested type it looks up a Gson TypeAdapter and wraps it
 * in this package's request or response converter. Request bodies are written as JSON, and
 * responses are checked against the envelope before binding.
 */
package com.cyretro.beautyinfo.httpprotocol.retrofit.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class BeautyInfoConverterFactory extends Converter.Factory {

    /**
     * A single Gson instance is shared by every converter this factory creates.
     */
    private Gson gson = new Gson();

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new BeautyInfoResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                       Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new BeautyInfoRequestBodyConverter<>(gson, adapter);
    }
}
