package com.fr.decision.webservice.filter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Compresses the response body with gzip for clients that accept it.
 */
public class GzipFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        String accept = ((HttpServletRequest) request).getHeader("Accept-Encoding");
        if (accept == null || !accept.contains("gzip")) {
            chain.doFilter(request, response);
            return;
        }
        GzipResponse gzipResponse = new GzipResponse((HttpServletResponse) response);
        try {
            chain.doFilter(request, gzipResponse);
        } finally {
            gzipResponse.finish();
        }
    }

    @Override
    public void destroy() {
    }

    private static class GzipResponse extends HttpServletResponseWrapper {

        private GZIPOutputStream gzip;
        private ServletOutputStream stream;
        private PrintWriter writer;

        GzipResponse(HttpServletResponse response) {
            super(response);
            response.addHeader("Vary", "Accept-Encoding");
        }

        @Override
        public ServletOutputStream getOutputStream() throws IOException {
            if (stream == null) {
                setHeader("Content-Encoding", "gzip");
                gzip = new GZIPOutputStream(super.getOutputStream());
                stream = new ServletOutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        gzip.write(b);
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        gzip.write(b, off, len);
                    }

                    @Override
                    public boolean isReady() {
                        return true;
                    }

                    @Override
                    public void setWriteListener(WriteListener listener) {
                        throw new UnsupportedOperationException();
                    }
                };
            }
            return stream;
        }

        @Override
        public PrintWriter getWriter() throws IOException {
            if (writer == null) {
                writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
            }
            return writer;
        }

        // The compressed length differs from the one the servlet sets.
        @Override
        public void setContentLength(int len) {
        }

        @Override
        public void setContentLengthLong(long len) {
        }

        @Override
        public void flushBuffer() throws IOException {
            if (writer != null) {
                writer.flush();
            }
            if (gzip != null) {
                gzip.flush();
            }
            super.flushBuffer();
        }

        void finish() throws IOException {
            if (writer != null) {
                writer.flush();
            }
            if (gzip != null) {
                gzip.finish();
            }
        }
    }
}
