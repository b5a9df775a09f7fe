package com.fr.decision.webservice.impl.user.type.builder;

public class UserProductTypeBuilder {
}
