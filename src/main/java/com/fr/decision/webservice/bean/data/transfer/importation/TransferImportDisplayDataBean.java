package com.fr.decision.webservice.bean.data.transfer.importation;

public class TransferImportDisplayDataBean {
}
