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
 * Every call runs in the thread's session (see {@link DAOSession#execute}); writes are flushed
 * at once and entities come back detached, so a change is stored only by add/update.
 */
public abstract class BaseDAO<T extends BaseEntity> {

    private final DAOSession session;

    public BaseDAO(DAOSession session) {
        this.session = session;
    }

    protected abstract Class<T> getEntityClass();

    public T getById(final String id) throws Exception {
        if (id == null) {
            return null;
        }
        return session.execute(new DAOSession.Work<T>() {
            @Override
            public T run(Session s) {
                try {
                    return s.get(getEntityClass(), id);
                } finally {
                    s.clear();
                }
            }
        }, false);
    }

    public List<T> find(final QueryCondition condition) throws Exception {
        return session.execute(new DAOSession.Work<List<T>>() {
            @Override
            public List<T> run(Session s) {
                CriteriaBuilder cb = s.getCriteriaBuilder();
                CriteriaQuery<T> query = cb.createQuery(getEntityClass());
                Root<T> root = query.from(getEntityClass());
                query.select(root);
                return list(s, query, root, condition);
            }
        }, false);
    }

    public T findOne(QueryCondition condition) throws Exception {
        QueryCondition copy = copy(condition).count(1);
        List<T> list = find(copy);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The page the condition's skip and count select, with the number of all matching rows.
     */
    public DataList<T> findWithTotalCount(QueryCondition condition) throws Exception {
        return new DataList<T>().list(find(condition)).totalCount(count(condition));
    }

    public long count(final QueryCondition condition) throws Exception {
        return session.execute(new DAOSession.Work<Long>() {
            @Override
            public Long run(Session s) {
                CriteriaBuilder cb = s.getCriteriaBuilder();
                CriteriaQuery<Long> query = cb.createQuery(Long.class);
                Root<T> root = query.from(getEntityClass());
                query.select(cb.count(root));
                query.where(new Predicates(cb).toPredicate(query, root, restrictionOf(condition)));
                return s.createQuery(query).getSingleResult();
            }
        }, false);
    }

    /**
     * One column gives its plain values, several give Object[] rows.
     */
    @SuppressWarnings("unchecked")
    public <E> List<E> findInProjection(final QueryCondition condition, final String... columns) throws Exception {
        return session.execute(new DAOSession.Work<List<E>>() {
            @Override
            public List<E> run(Session s) {
                CriteriaBuilder cb = s.getCriteriaBuilder();
                CriteriaQuery<Object> query = cb.createQuery(Object.class);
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
            }
        }, false);
    }

    /**
     * An entity without id gets a random one.
     */
    public void add(final T entity) throws Exception {
        write(new DAOSession.Work<Object>() {
            @Override
            public Object run(Session s) {
                if (entity.getId() == null) {
                    entity.setId(UUID.randomUUID().toString());
                }
                s.save(entity);
                return null;
            }
        });
    }

    /**
     * Stores the entity over the row with its id; without such a row nothing happens.
     */
    public void update(final T entity) throws Exception {
        write(new DAOSession.Work<Object>() {
            @Override
            public Object run(Session s) {
                if (entity.getId() != null && s.get(getEntityClass(), entity.getId()) != null) {
                    s.merge(entity);
                }
                return null;
            }
        });
    }

    public void addOrUpdate(final T entity) throws Exception {
        write(new DAOSession.Work<Object>() {
            @Override
            public Object run(Session s) {
                s.merge(entity);
                return null;
            }
        });
    }

    public void remove(final String id) throws Exception {
        write(new DAOSession.Work<Object>() {
            @Override
            public Object run(Session s) {
                T entity = id == null ? null : s.get(getEntityClass(), id);
                if (entity != null) {
                    s.delete(entity);
                }
                return null;
            }
        });
    }

    /**
     * A condition without a valid restriction removes nothing; add one (e.g. id not null) to
     * remove every row.
     */
    public void remove(final QueryCondition condition) throws Exception {
        if (condition == null || !condition.isRestrictionValid()) {
            return;
        }
        write(new DAOSession.Work<Object>() {
            @Override
            public Object run(Session s) {
                CriteriaBuilder cb = s.getCriteriaBuilder();
                CriteriaDelete<T> delete = cb.createCriteriaDelete(getEntityClass());
                Root<T> root = delete.from(getEntityClass());
                delete.where(new Predicates(cb).toPredicate(delete, root, condition.getRestriction()));
                return s.createQuery(delete).executeUpdate();
            }
        });
    }

    /**
     * Sets the given fields (entity field names) on every row the condition matches.
     */
    public void update(final Map<String, Object> attributes, final QueryCondition condition) throws Exception {
        if (attributes == null || attributes.isEmpty()) {
            return;
        }
        write(new DAOSession.Work<Object>() {
            @Override
            public Object run(Session s) {
                CriteriaBuilder cb = s.getCriteriaBuilder();
                CriteriaUpdate<T> update = cb.createCriteriaUpdate(getEntityClass());
                Root<T> root = update.from(getEntityClass());
                for (Map.Entry<String, Object> entry : attributes.entrySet()) {
                    update.set(root.get(entry.getKey()), entry.getValue());
                }
                update.where(new Predicates(cb).toPredicate(update, root, restrictionOf(condition)));
                return s.createQuery(update).executeUpdate();
            }
        });
    }

    private void write(final DAOSession.Work<Object> work) throws Exception {
        session.execute(new DAOSession.Work<Object>() {
            @Override
            public Object run(Session s) throws Exception {
                s.flush();
                Object result = work.run(s);
                s.flush();
                s.clear();
                return result;
            }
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
        try {
            return typed.getResultList();
        } finally {
            s.clear();
        }
    }

    private static Restriction restrictionOf(QueryCondition condition) {
        return condition == null ? null : condition.getRestriction();
    }

    private static QueryCondition copy(QueryCondition condition) {
        return condition == null ? QueryFactory.create() : condition.convertRestrictionColumnNames(new HashMap<String, String>());
    }
}
