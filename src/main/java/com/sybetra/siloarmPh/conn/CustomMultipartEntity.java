/*
 * Multipart request body that reports upload progress: writeTo wraps the target stream in a
 * CountingOutputStream, which forwards each block write and passes the running byte total to the
 * ProgressListener given at construction.
 */
package com.sybetra.siloarmPh.conn;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

class CustomMultipartEntity extends MultipartEntity {
    private ProgressListener mListener;

    CustomMultipartEntity(ProgressListener listener) {
        super();
        this.mListener = listener;
    }

    public CustomMultipartEntity(final HttpMultipartMode mode,
                                 final ProgressListener listener) {
        super(mode);
        this.mListener = listener;
    }

    public CustomMultipartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.mListener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The counting wrapper lasts for one write, so each call to writeTo counts again from
        // zero.
        super.writeTo(new CountingOutputStream(out, this.mListener));
    }

    interface ProgressListener {
        void transferred(long num);
    }

    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long transferred;

        CountingOutputStream(final OutputStream out,
                                    final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            // The listener gets the cumulative total, not the chunk size: writes of 4096 and then
            // 1000 bytes report 4096 and then 5096.
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

    }
}
