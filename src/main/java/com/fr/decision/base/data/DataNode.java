package com.fr.decision.base.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据节点
 * 基于泛型T形成一个树状结构的数据节点
 * 可以是根节点、子节点、叶子节点等
 *
 * @param <T>
 */
public class DataNode<T> {

    /**
     * 数据
     */
    private T data = null;

    /**
     * 子数据
     */
    private List<DataNode<T>> childDataList = new ArrayList<DataNode<T>>();

    /**
     * 父数据
     */
    private DataNode<T> parentDataNode = null;

    /**
     * 获取当前数据
     *
     * @return
     */
    public T getData() {
        return data;
    }

    /**
     * 为当前结点设置关联数据
     *
     * @param data
     */
    public void setData(T data) {
        this.data = data;
    }

    /**
     * 添加孩子结点
     *
     * @param node
     */
    public void addChildData(DataNode<T> node) {

        // This does not set the child's parent. Callers must also call setParentDataNode, or the
        // child still reports isRoot() as true.
        childDataList.add(node);
    }

    /**
     * 判断当前结点是否为根结点
     *
     * @return
     */
    public boolean isRoot() {
        // Root means no parent has been set, not position in a tree.
        return parentDataNode == null;
    }

    /**
     * 判断当前结点是否为叶子结点
     *
     * @return
     */
    public boolean isLeaf() {
        return childDataList.size() == 0;
    }

    /**
     * 获取子数据
     *
     * @return
     */
    public List<DataNode<T>> getChildDataList() {
        // Returns the live list, so changes made through it alter this node's children.
        return this.childDataList;
    }

    /**
     * 获取父节点
     *
     * @return
     */
    public DataNode<T> getParentDataNode() {

        return parentDataNode;
    }

    /**
     * 为子结点设置父结点
     *
     * @param parentDataNode 父结点
     */
    public void setParentDataNode(DataNode<T> parentDataNode) {

        this.parentDataNode = parentDataNode;
    }
}
