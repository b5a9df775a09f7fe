/*
 * Maps a link from a label to a thing to table fine_label_index, indexed on both ids so it can be
 * looked up from either side.
 */
package com.fr.decision.label.entity;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * Attaches a label to one thing: its id and its kind (a LabelRelatedType value).
 */
@Entity
@Table(name = "fine_label_index", indexes = {
        @Index(columnList = "labelId"), @Index(columnList = "relatedId")
})
public class LabelIndexEntity extends BaseEntity {

    @Column(name = "labelId", nullable = false)
    private String labelId;

    @Column(name = "relatedId", nullable = false)
    private String relatedId;

    // A primitive int, so an unset row holds 0, which matches no LabelRelatedType code; SCHEDULE
    // is 1.
    @Column(name = "relatedType")
    private int relatedType;
}
