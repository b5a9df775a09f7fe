// Replacement for the framework's audit record sink: writes each record to the log as JSON.
package com.fr.intelli.record;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Metric {

    private static final Logger LOGGER = LoggerFactory.getLogger("audit");
    private static final ObjectMapper MAPPER = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    Metric() {
    }

    public void submit(Object record) {
        if (record == null) {
            return;
        }
        String text;
        try {
            text = MAPPER.writeValueAsString(record);
        } catch (Exception e) {
            text = record.toString();
        }
        LOGGER.info("{} {}", record.getClass().getSimpleName(), text);
    }
}
