package com.mx.lorrenix.util;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * Glide model loader that hands the model itself on as the data, for a decoder to read.
 */
public class PassThroughModelLoader<T> implements ModelLoader<T, T> {

    @Override
    public DataFetcher<T> getResourceFetcher(final T model, int width, int height) {
        return new DataFetcher<T>() {
            @Override
            public T loadData(Priority priority) {
                return model;
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                return String.valueOf(model);
            }

            @Override
            public void cancel() {
            }
        };
    }
}
