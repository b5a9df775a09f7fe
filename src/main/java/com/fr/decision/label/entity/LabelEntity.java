/*
 * Maps a label to table fine_label, with a required name and an optional description.
 */
package com.fr.decision.label.entity;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A label users put on things (see LabelIndexEntity), by name.
 */
@Entity
@Table(name = "fine_label")
public class LabelEntity extends BaseEntity {

    @Column(name = "name", nullable = false)
    private String name;

    /**
     * Limited to 1000 characters in the column.
     */
    @Column(name = "description", length = 1000)
    private String description;
}
