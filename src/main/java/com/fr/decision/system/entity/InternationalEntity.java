/*
 * Maps one row of fine_international, holding a language, a key name and the text for that key,
 * with no accessors declared here.
 */
package com.fr.decision.system.entity;

import com.fr.stable.db.entity.BaseEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A localised text of the program: the text of a key in one language.
 */
@Entity
@Table(name = "fine_international")
public class InternationalEntity extends BaseEntity {

    @Column(name = "language")
    private String language = null;

    @Column(name = "keyName")
    private String keyName = null;

    /**
     * The text column allows up to 4000 characters, longer than the default length the other two
     * columns get.
     */
    @Column(name = "value", length = 4000)
    private String value = null;
}
