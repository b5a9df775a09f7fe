package com.fr.decision.system.entity;

public class BackupNodeEntity {
}
