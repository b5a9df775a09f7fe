package com.fr.decision.webservice.exception.dataset;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class DatasetMemoryAlarmException extends IntelligenceRuntimeException {

    public DatasetMemoryAlarmException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Data_Set_Memory_Alarm"));
    }

    public DatasetMemoryAlarmException(String message) {
        super(message);
    }

    @Override
    public String errorCode() {
        return "21300703";
    }
}
