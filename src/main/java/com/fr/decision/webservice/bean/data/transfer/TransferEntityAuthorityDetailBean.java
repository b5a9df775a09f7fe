package com.fr.decision.webservice.bean.data.transfer;

public class TransferEntityAuthorityDetailBean {
}
