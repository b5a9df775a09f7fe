// Replacement for the framework's base DAO: the operations on one entity, done by Hibernate.
package com.fr.stable.db.dao;

import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.sort.SortItem;
import org.hibernate.Session;

import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every call runs in the thread's session (see {@link DAOSession#execute}). Writes are flushed at
 * once and entities come back detached, so a change is stored only by add/update.
 */
public abstract class BaseDAO<T extends BaseEntity> {

    private final DAOSession session;

    public BaseDAO(DAOSession session) {
        this.session = session;
    }

    protected abstract Class<T> getEntityClass();

    public T getById(String id) throws Exception {
        if (id == null) {
            return null;
        }
        return session.execute(s -> detach(s, s.get(getEntityClass(), id)), false);
    }

    public List<T> find(QueryCondition condition) throws Exception {
        return session.execute(s -> {
            CriteriaQuery<T> query = s.getCriteriaBuilder().createQuery(getEntityClass());
            Root<T> root = query.from(getEntityClass());
            return list(s, query.select(root), root, condition);
        }, false);
    }

    public T findOne(QueryCondition condition) throws Exception {
        QueryCondition first = condition == null ? QueryFactory.create() : condition.convertRestrictionColumnNames(new HashMap<String, String>());
        List<T> list = find(first.count(1));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The page the condition's skip and count select, with the number of all matching rows.
     */
    public DataList<T> findWithTotalCount(QueryCondition condition) throws Exception {
        return new DataList<T>().list(find(condition)).totalCount(count(condition));
    }

    public long count(QueryCondition condition) throws Exception {
        return session.execute(s -> {
            CriteriaBuilder cb = s.getCriteriaBuilder();
            CriteriaQuery<Long> query = cb.createQuery(Long.class);
            Root<T> root = query.from(getEntityClass());
            query.select(cb.count(root)).where(new Predicates(cb).toPredicate(query, root, restrictionOf(condition)));
            return s.createQuery(query).getSingleResult();
        }, false);
    }

    /**
     * One column gives its plain values, several give Object[] rows.
     */
    @SuppressWarnings("unchecked")
    public <E> List<E> findInProjection(QueryCondition condition, String... columns) throws Exception {
        return session.execute(s -> {
            CriteriaQuery<Object> query = s.getCriteriaBuilder().createQuery(Object.class);
            Root<T> root = query.from(getEntityClass());
            if (columns.length == 1) {
                query.select(root.get(columns[0]));
            } else {
                List<Selection<?>> selections = new ArrayList<Selection<?>>();
                for (String column : columns) {
                    selections.add(root.get(column));
                }
                query.multiselect(selections);
            }
            return (List<E>) list(s, query, root, condition);
        }, false);
    }

    /**
     * An entity without id gets a random one.
     */
    public void add(T entity) throws Exception {
        write(s -> {
            if (entity.getId() == null) {
                entity.setId(UUID.randomUUID().toString());
            }
            return s.save(entity);
        });
    }

    /**
     * Stores the entity over the row with its id; without such a row nothing happens.
     */
    public void update(T entity) throws Exception {
        write(s -> entity.getId() != null && s.get(getEntityClass(), entity.getId()) != null ? s.merge(entity) : null);
    }

    public void addOrUpdate(T entity) throws Exception {
        write(s -> s.merge(entity));
    }

    public void remove(String id) throws Exception {
        write(s -> {
            T entity = id == null ? null : s.get(getEntityClass(), id);
            if (entity != null) {
                s.delete(entity);
            }
            return entity;
        });
    }

    /**
     * A condition without a valid restriction removes nothing; add one (e.g. id not null) to
     * remove every row.
     */
    public void remove(QueryCondition condition) throws Exception {
        if (condition == null || !condition.isRestrictionValid()) {
            return;
        }
        write(s -> {
            CriteriaBuilder cb = s.getCriteriaBuilder();
            CriteriaDelete<T> delete = cb.createCriteriaDelete(getEntityClass());
            Root<T> root = delete.from(getEntityClass());
            delete.where(new Predicates(cb).toPredicate(delete, root, condition.getRestriction()));
            return s.createQuery(delete).executeUpdate();
        });
    }

    /**
     * Sets the given fields (entity field names) on every row the condition matches.
     */
    public void update(Map<String, Object> attributes, QueryCondition condition) throws Exception {
        if (attributes == null || attributes.isEmpty()) {
            return;
        }
        write(s -> {
            CriteriaBuilder cb = s.getCriteriaBuilder();
            CriteriaUpdate<T> update = cb.createCriteriaUpdate(getEntityClass());
            Root<T> root = update.from(getEntityClass());
            for (Map.Entry<String, Object> entry : attributes.entrySet()) {
                update.set(root.get(entry.getKey()), entry.getValue());
            }
            update.where(new Predicates(cb).toPredicate(update, root, restrictionOf(condition)));
            return s.createQuery(update).executeUpdate();
        });
    }

    private void write(DAOSession.Work<Object> work) throws Exception {
        session.execute(s -> {
            Object result = work.run(s);
            s.flush();
            return detach(s, result);
        }, true);
    }

    private <R> List<R> list(Session s, CriteriaQuery<R> query, Root<T> root, QueryCondition condition) {
        CriteriaBuilder cb = s.getCriteriaBuilder();
        query.where(new Predicates(cb).toPredicate(query, root, restrictionOf(condition)));
        if (condition != null) {
            List<Order> orders = new ArrayList<Order>();
            for (SortItem item : condition.getSortList()) {
                orders.add(item.isDesc() ? cb.desc(root.get(item.getColumnName())) : cb.asc(root.get(item.getColumnName())));
            }
            query.orderBy(orders);
        }
        TypedQuery<R> typed = s.createQuery(query);
        if (condition != null && condition.getSkip() > 0) {
            typed.setFirstResult((int) condition.getSkip());
        }
        if (condition != null && condition.getCount() > 0) {
            typed.setMaxResults((int) condition.getCount());
        }
        return detach(s, typed.getResultList());
    }

    /**
     * Empties the session, so no entity stays managed.
     */
    private static <R> R detach(Session s, R result) {
        s.clear();
        return result;
    }

    private static Restriction restrictionOf(QueryCondition condition) {
        return condition == null ? null : condition.getRestriction();
    }
}
