/*
 * Task model for a Gantt chart. It holds an id, name, parent id, creation and due dates, status,
 * lists of child and dependency task ids, and a map of extra data. Instances are made only through
 * the nested Builder, which takes the id first and sets the rest by chained calls. Besides the
 * public fields, the only setters are for the two id lists.
 */
package model.gantt;

import java.sql.Date;
import java.util.List;
import java.util.Map;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class GanttTaskModel {
    public Long id;
    public String name;
    public Long parentId;
    public Date createDate;
    public Date dueDate;
    public String status;
    public List<Long> childTaskIds;
    public List<Long> dependOnTaskIds;
    /**
     * Free-form values keyed by string, passed through from the builder as the same map object.
     */
    public Map<String, Object> data;

    public static class Builder {
        private final Long id;
        private String name;
        private Long parentId;
        private Date createDate;
        private Date dueDate;
        private String status;
        private List<Long> childTaskIds;
        private List<Long> dependOnTaskIds;
        public Map<String, Object> data;

        /**
         * The id is the only value the builder requires, and it is final on the builder. Every
         * other field stays null unless its method is called.
         */
        public Builder(Long id) {
            this.id = id;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder parentId(Long parentId) {
            this.parentId = parentId;
            return this;
        }

        public Builder createDate(Date createDate) {
            this.createDate = createDate;
            return this;
        }

        public Builder dueDate(Date dueDate) {
            this.dueDate = dueDate;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder childTaskIds(List<Long> childTaskIds) {
            this.childTaskIds = childTaskIds;
            return this;
        }

        public Builder dependOnTaskIds(List<Long> dependOnTaskIds) {
            this.dependOnTaskIds = dependOnTaskIds;
            return this;
        }

        public Builder data(Map<String, Object> data) {
            this.data = data;
            return this;
        }

        /**
         * Each call creates a new model from the builder's current values. Lists and the data map
         * are passed by reference, so models built from one builder share them.
         */
        public GanttTaskModel build() {
            return new GanttTaskModel(this);
        }
    }

    /**
     * The constructor is private, so a model can be created only through Builder.build.
     */
    private GanttTaskModel(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.parentId = builder.parentId;
        this.createDate = builder.createDate;
        this.dueDate = builder.dueDate;
        this.status = builder.status;
        this.childTaskIds = builder.childTaskIds;
        this.dependOnTaskIds = builder.dependOnTaskIds;
        this.data = builder.data;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getParentId() {
        return parentId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getStatus() {
        return status;
    }

    public List<Long> getChildTaskIds() {
        return childTaskIds;
    }

    /**
     * The child and dependency id lists can be replaced after build. The other values have only
     * getters besides their public fields.
     */
    public void setChildTaskIds(List<Long> childTaskIds) {
        this.childTaskIds = childTaskIds;
    }

    public void setDependOnTaskIds(List<Long> dependOnTaskIds) {
        this.dependOnTaskIds = dependOnTaskIds;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
