package com.fr.decision.webservice.bean;

public class PageBean {
}
