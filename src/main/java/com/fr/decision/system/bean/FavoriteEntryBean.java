package com.fr.decision.system.bean;

public class FavoriteEntryBean {
}
