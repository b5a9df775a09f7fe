// Part of the replacement for the framework's DAO layer: turns restrictions into JPA criteria predicates.
package com.fr.stable.db.dao;

import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;

import javax.persistence.criteria.CommonAbstractCriteria;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Values are bound as parameters typed by the entity field, so enums and registry values pass
 * through the field's attribute converter.
 */
class Predicates {

    private static final char ESCAPE = '\\';

    private final CriteriaBuilder cb;

    Predicates(CriteriaBuilder cb) {
        this.cb = cb;
    }

    Predicate toPredicate(CommonAbstractCriteria owner, Root<?> root, Restriction restriction) {
        if (restriction == null) {
            return cb.conjunction();
        }
        switch (restriction.getType()) {
            case AND:
                return cb.and(children(owner, root, restriction));
            case OR:
                return cb.or(children(owner, root, restriction));
            default:
                return columnTest(owner, root.get(restriction.getColumnName()), restriction);
        }
    }

    @SuppressWarnings("unchecked")
    private Predicate columnTest(CommonAbstractCriteria owner, Path<Object> path, Restriction restriction) {
        Object value = restriction.getColumnValue();
        switch (restriction.getType()) {
            case EQ:
                return value == null ? cb.isNull(path) : cb.equal(path, value);
            case NEQ:
                return value == null ? cb.isNotNull(path) : cb.notEqual(path, value);
            case LT:
                return cb.lessThan((Expression<Comparable>) (Expression<?>) path, (Comparable) value);
            case IN:
                return ((Collection<?>) value).isEmpty() ? cb.disjunction() : path.in((Collection<?>) value);
            case NIN:
                return ((Collection<?>) value).isEmpty() ? cb.conjunction() : cb.not(path.in((Collection<?>) value));
            case IN_QUERY:
                return value == null ? cb.disjunction() : path.in(subquery(owner, (SubQuery) value));
            case NIN_QUERY:
                return value == null ? cb.conjunction() : cb.not(path.in(subquery(owner, (SubQuery) value)));
            case LIKE:
                return like(path, "%" + escape(value) + "%");
            case START_WITH:
                return like(path, escape(value) + "%");
            case END_WITH:
                return like(path, "%" + escape(value));
            default:
                throw new IllegalArgumentException("unsupported restriction " + restriction.getType());
        }
    }

    @SuppressWarnings("unchecked")
    private Subquery<Object> subquery(CommonAbstractCriteria owner, SubQuery query) {
        Subquery<Object> subquery = owner.subquery(Object.class);
        Root<?> root = subquery.from(query.getEntityClass());
        DataColumn column = query.getColumn();
        subquery.select(root.get(column.getName()));
        subquery.distinct(column.isDistinct());
        subquery.where(toPredicate(subquery, root, query.getRestriction()));
        return subquery;
    }

    private Predicate[] children(CommonAbstractCriteria owner, Root<?> root, Restriction restriction) {
        List<Predicate> predicates = new ArrayList<Predicate>();
        for (Restriction child : restriction.getChildRestrictions()) {
            predicates.add(toPredicate(owner, root, child));
        }
        return predicates.toArray(new Predicate[0]);
    }

    private Predicate like(Path<Object> path, String pattern) {
        return cb.like(path.as(String.class), pattern, ESCAPE);
    }

    private static String escape(Object value) {
        String text = value == null ? "" : String.valueOf(value);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == ESCAPE || c == '%' || c == '_') {
                sb.append(ESCAPE);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
