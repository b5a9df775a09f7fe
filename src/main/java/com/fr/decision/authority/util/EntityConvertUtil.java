/*
 * Each method copies fields one by one between a persistence entity and its data record through
 * the fluent setters. A field added to either side is therefore not carried over until it is added
 * here too. Nothing is validated or derived, so fullPath, alias and the password travel as stored
 * rather than being recomputed. Authority detail lists and expand records are not fields of the
 * entities, so callers pass them in or get them back separately.
 */
package com.fr.decision.authority.util;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.ExtraProperty;
import com.fr.decision.authority.data.HomePageExpandRecord;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.SoftData;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.data.personnel.UserRoleMiddle;
import com.fr.decision.authority.entity.AuthorityEntity;
import com.fr.decision.authority.entity.AuthorityObjectEntity;
import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.ExtraPropertyEntity;
import com.fr.decision.authority.entity.HomePageExpandEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.entity.SoftDataEntity;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.stable.db.data.BaseDataRecord;

import java.util.List;

/**
 * Converts between the stored entities and the records the controllers hand out. Every method
 * gives null for null.
 */
public class EntityConvertUtil {

    private EntityConvertUtil() {
    }

    /**
     * Copies every stored user column; this overload does not set an authority detail list.
     */
    public static User toUser(UserEntity entity) {
        if (entity == null) {
            return null;
        }
        // userAlias and realAlias are copied as stored, not rebuilt from the names.
        User user = new User()
                .id(entity.getId())
                .userName(entity.getUserName())
                .password(entity.getPassword())
                .realName(entity.getRealName())
                .birthday(entity.getBirthday())
                .male(entity.isMale())
                .mobile(entity.getMobile())
                .language(entity.getLanguage())
                .workPhone(entity.getWorkPhone())
                .email(entity.getEmail())
                .enable(entity.isEnable())
                .description(entity.getDescription())
                .userAlias(entity.getUserAlias())
                .realAlias(entity.getRealAlias());
        user.setCreationType(entity.getCreationType());
        user.setLastOperationType(entity.getLastOperationType());
        return user;
    }

    /**
     * Builds the user with toUser and then attaches the given list; a null entity still yields
     * null, and the list is then dropped.
     */
    public static User toUser(UserEntity entity, List<AuthorityDetail> authorityDetailList) {
        User user = toUser(entity);
        if (user != null) {
            user.setAuthorityDetailList(authorityDetailList);
        }
        return user;
    }

    /**
     * The reverse of toUser; the authority detail list is not read, so it never reaches the
     * entity.
     */
    public static UserEntity toUserEntity(User user) {
        if (user == null) {
            return null;
        }
        // The password goes back exactly as the user holds it; no hashing or checking happens
        // here.
        return new UserEntity()
                .id(user.getId())
                .userName(user.getUserName())
                .password(user.getPassword())
                .realName(user.getRealName())
                .birthday(user.getBirthday())
                .male(user.isMale())
                .mobile(user.getMobile())
                .language(user.getLanguage())
                .workPhone(user.getWorkPhone())
                .email(user.getEmail())
                .enable(user.isEnable())
                .description(user.getDescription())
                .creationType(user.getCreationType())
                .lastOperationType(user.getLastOperationType())
                .userAlias(user.getUserAlias())
                .realAlias(user.getRealAlias());
    }

    /**
     * Keeps parentId and fullPath as stored; AuthorityFullPathCheckerUtils is what corrects a
     * stale path.
     */
    public static Department toDepartment(DepartmentEntity entity) {
        if (entity == null) {
            return null;
        }
        return new Department()
                .id(entity.getId())
                .name(entity.getName())
                .parentId(entity.getParentId())
                .fullPath(entity.getFullPath())
                .description(entity.getDescription())
                .enable(entity.isEnable())
                .alias(entity.getAlias())
                .creationType(entity.getCreationType())
                .lastOperationType(entity.getLastOperationType());
    }

    /**
     * The alias is copied, not computed from the name, so a renamed department keeps its old alias
     * unless the caller sets a new one.
     */
    public static DepartmentEntity toDepartmentEntity(Department department) {
        if (department == null) {
            return null;
        }
        return new DepartmentEntity()
                .id(department.getId())
                .name(department.getName())
                .parentId(department.getParentId())
                .fullPath(department.getFullPath())
                .description(department.getDescription())
                .enable(department.isEnable())
                .alias(department.getAlias())
                .creationType(department.getCreationType())
                .lastOperationType(department.getLastOperationType());
    }

    /**
     * Copies the id, name, description, enable flag, alias and both operation types; toPostEntity
     * sends the same set back.
     */
    public static Post toPost(PostEntity entity) {
        if (entity == null) {
            return null;
        }
        return new Post()
                .id(entity.getId())
                .name(entity.getName())
                .description(entity.getDescription())
                .enable(entity.isEnable())
                .alias(entity.getAlias())
                .creationType(entity.getCreationType())
                .lastOperationType(entity.getLastOperationType());
    }

    /**
     * The inverse of toPost over the same fields.
     */
    public static PostEntity toPostEntity(Post post) {
        if (post == null) {
            return null;
        }
        return new PostEntity()
                .id(post.getId())
                .name(post.getName())
                .description(post.getDescription())
                .enable(post.isEnable())
                .alias(post.getAlias())
                .creationType(post.getCreationType())
                .lastOperationType(post.getLastOperationType());
    }

    /**
     * The same field set as for posts.
     */
    public static CustomRole toCustomRole(CustomRoleEntity entity) {
        if (entity == null) {
            return null;
        }
        return new CustomRole()
                .id(entity.getId())
                .name(entity.getName())
                .description(entity.getDescription())
                .enable(entity.isEnable())
                .alias(entity.getAlias())
                .creationType(entity.getCreationType())
                .lastOperationType(entity.getLastOperationType());
    }

    public static CustomRoleEntity toCustomRoleEntity(CustomRole role) {
        if (role == null) {
            return null;
        }
        return new CustomRoleEntity()
                .id(role.getId())
                .name(role.getName())
                .description(role.getDescription())
                .enable(role.isEnable())
                .alias(role.getAlias())
                .creationType(role.getCreationType())
                .lastOperationType(role.getLastOperationType());
    }

    /**
     * postId is passed through unchanged, so an empty id still marks the department row and a
     * non-empty one marks a post row.
     */
    public static DepRole toDepRole(DepRoleEntity entity) {
        if (entity == null) {
            return null;
        }
        return new DepRole()
                .id(entity.getId())
                .departmentId(entity.getDepartmentId())
                .postId(entity.getPostId())
                .fullPath(entity.getFullPath())
                .creationType(entity.getCreationType())
                .lastOperationType(entity.getLastOperationType());
    }

    /**
     * Like the user overload: it converts first, then attaches the list only when the entity was
     * non-null.
     */
    public static DepRole toDepRole(DepRoleEntity entity, List<AuthorityDetail> authorityDetailList) {
        DepRole depRole = toDepRole(entity);
        if (depRole != null) {
            depRole.setAuthorityDetailList(authorityDetailList);
        }
        return depRole;
    }

    /**
     * Authority details are not read; only the id and the five stored columns go into the entity.
     */
    public static DepRoleEntity toDepRoleEntity(DepRole depRole) {
        if (depRole == null) {
            return null;
        }
        return new DepRoleEntity()
                .id(depRole.getId())
                .departmentId(depRole.getDepartmentId())
                .postId(depRole.getPostId())
                .fullPath(depRole.getFullPath())
                .creationType(depRole.getCreationType())
                .lastOperationType(depRole.getLastOperationType());
    }

    /**
     * Copies the user id, role id and role type that link a user to one role.
     */
    public static UserRoleMiddle toUserRoleMiddle(UserRoleMiddleEntity entity) {
        if (entity == null) {
            return null;
        }
        return new UserRoleMiddle()
                .id(entity.getId())
                .userId(entity.getUserId())
                .roleId(entity.getRoleId())
                .roleType(entity.getRoleType());
    }

    /**
     * expandRecord is the entry's expand data, loaded by the caller from its expander.
     */
    public static Authority toAuthority(AuthorityObjectEntity entity, BaseDataRecord expandRecord) {
        if (entity == null) {
            return null;
        }
        // The entity's own expandId is not read; the record passed in becomes the expand data as
        // given, null included.
        return new Authority()
                .id(entity.getId())
                .displayName(entity.getDisplayName())
                .parentId(entity.getParentId())
                .fullPath(entity.getFullPath())
                .path(entity.getPath())
                .description(entity.getDescription())
                .deviceType(entity.getDeviceType())
                .expandType(entity.getExpandType())
                .expandDataRecord(expandRecord)
                .sortIndex(entity.getSortIndex())
                .icon(entity.getIcon())
                .mobileIcon(entity.getMobileIcon())
                .coverId(entity.getCoverId());
    }

    /**
     * The expand id is the id of the authority's expand record, when it has one.
     */
    public static AuthorityObjectEntity toAuthorityObjectEntity(Authority authority) {
        if (authority == null) {
            return null;
        }
        // Only the id of the expand record survives; the record's own fields are not part of the
        // entity, so the caller must pass the same record back into toAuthority to restore it.
        BaseDataRecord expandRecord = authority.getExpandDataRecord();
        return new AuthorityObjectEntity()
                .id(authority.getId())
                .displayName(authority.getDisplayName())
                .parentId(authority.getParentId())
                .fullPath(authority.getFullPath())
                .path(authority.getPath())
                .description(authority.getDescription())
                .deviceType(authority.getDeviceType())
                .expandType(authority.getExpandType())
                .expandId(expandRecord != null ? expandRecord.getId() : null)
                .sortIndex(authority.getSortIndex())
                .icon(authority.getIcon())
                .mobileIcon(authority.getMobileIcon())
                .coverId(authority.getCoverId());
    }

    /**
     * Copies the role, the target authority entity and its type, and the authority type and value;
     * toAuthorityEntity copies the same fields and the id back.
     */
    public static AuthorityRecord toAuthorityRecord(AuthorityEntity entity) {
        if (entity == null) {
            return null;
        }
        return new AuthorityRecord()
                .id(entity.getId())
                .roleId(entity.getRoleId())
                .roleType(entity.getRoleType())
                .authorityEntityId(entity.getAuthorityEntityId())
                .authorityEntityType(entity.getAuthorityEntityType())
                .authorityType(entity.getAuthorityType())
                .authority(entity.getAuthority());
    }

    public static AuthorityEntity toAuthorityEntity(AuthorityRecord record) {
        if (record == null) {
            return null;
        }
        return new AuthorityEntity()
                .id(record.getId())
                .roleId(record.getRoleId())
                .roleType(record.getRoleType())
                .authorityEntityId(record.getAuthorityEntityId())
                .authorityEntityType(record.getAuthorityEntityType())
                .authorityType(record.getAuthorityType())
                .authority(record.getAuthority());
    }

    public static SoftData toSoftData(SoftDataEntity entity) {
        if (entity == null) {
            return null;
        }
        // The deleted id, name and type go through the constructor, and the id through the fluent
        // setter.
        return new SoftData(entity.getDeletedId(), entity.getDeletedName(), entity.getType()).id(entity.getId());
    }

    /**
     * The same four fields go back, all through fluent setters.
     */
    public static SoftDataEntity toSoftDataEntity(SoftData softData) {
        if (softData == null) {
            return null;
        }
        return new SoftDataEntity()
                .id(softData.getId())
                .deletedId(softData.getDeletedId())
                .deletedName(softData.getDeletedName())
                .type(softData.getType());
    }

    /**
     * relatedId and type travel with the name and value, so the property stays attached to the
     * same record and record kind.
     */
    public static ExtraProperty toExtraProperty(ExtraPropertyEntity entity) {
        if (entity == null) {
            return null;
        }
        return new ExtraProperty()
                .id(entity.getId())
                .name(entity.getName())
                .value(entity.getValue())
                .relatedId(entity.getRelatedId())
                .type(entity.getType());
    }

    /**
     * The entity side sets relatedId only through its fluent method, which this chain uses.
     */
    public static ExtraPropertyEntity toExtraPropertyEntity(ExtraProperty property) {
        if (property == null) {
            return null;
        }
        return new ExtraPropertyEntity()
                .id(property.getId())
                .name(property.getName())
                .value(property.getValue())
                .relatedId(property.getRelatedId())
                .type(property.getType());
    }

    /**
     * The chain sets the type and the three page fields; the id comes afterwards through setId.
     */
    public static HomePageExpandRecord toHomePageExpandRecord(HomePageExpandEntity entity) {
        if (entity == null) {
            return null;
        }
        HomePageExpandRecord record = new HomePageExpandRecord()
                .type(entity.getType())
                .pcHomePage(entity.getPcHomePage())
                .mobileHomePage(entity.getMobileHomePage())
                .padHomePage(entity.getPadHomePage());
        record.setId(entity.getId());
        return record;
    }

    /**
     * The reverse of the above, with the id set inside the chain through HomePageExpandEntity.id.
     */
    public static HomePageExpandEntity toHomePageExpandEntity(HomePageExpandRecord record) {
        if (record == null) {
            return null;
        }
        return new HomePageExpandEntity()
                .id(record.getId())
                .type(record.getType())
                .pcHomePage(record.getPcHomePage())
                .mobileHomePage(record.getMobileHomePage())
                .padHomePage(record.getPadHomePage());
    }
}
