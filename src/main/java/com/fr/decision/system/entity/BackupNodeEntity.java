/*
 * Maps one row of fine_backup_node. The six columns are plain fields that default to null or zero,
 * and the class declares no accessors of its own.
 */
package com.fr.decision.system.entity;

import com.fr.stable.db.entity.BaseEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import java.util.Date;

/**
 * A backup of a module of the program: its name, module type, where it is saved, its size and when it was made.
 */
@Entity
@Table(name = "fine_backup_node")
public class BackupNodeEntity extends BaseEntity {

    @Column(name = "name")
    private String name = null;

    @Column(name = "type")
    private String type = null;

    @Column(name = "savePath")
    private String savePath = null;

    /**
     * A primitive long, so an unset size is stored as 0 rather than null.
     */
    @Column(name = "size")
    private long size = 0;

    @Column(name = "time")
    private Date time = null;

    /**
     * Detail allows up to 4000 characters.
     */
    @Column(name = "detail", length = 4000)
    private String detail = null;
}
