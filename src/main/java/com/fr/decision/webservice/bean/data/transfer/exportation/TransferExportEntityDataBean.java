package com.fr.decision.webservice.bean.data.transfer.exportation;

public class TransferExportEntityDataBean {
}
