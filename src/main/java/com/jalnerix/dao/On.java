/*
 * Describes table joins. join looks up an IDao bean of the given class as the foreign table and
 * wraps it in an anonymous On. It stores that On in joinList under the alias and returns it, so
 * condition methods can be chained on it. The primary table is supplied afterwards through
 * setPrimaryTable.
 */
package com.jalnerix.dao;

import com.jalnerix.spring.SpringContext;

import java.util.HashMap;
import java.util.Map;

public abstract class On {

    /**
     * Keyed by alias; a second join with the same alias replaces the earlier entry.
     */
    private Map<String, On> joinList = new HashMap<String, On>();
    
    public On join(Class<IDao> table, String as) {
        
       On on = new On() {
        private IDao primaryTable = null;
        // Resolved from the Spring context when join runs, so the bean must exist by then.
        private IDao foreignTable = SpringContext.getBean(table);
        @Override
        public void setPrimaryTable(IDao primaryTable) {
            this.primaryTable = primaryTable;
        }
        // Each condition method returns this same On, so calls chain.
        @Override
        public On addEq(String pkField, String fkField) {
            return this;
        }
        @Override
        public On addNotEq(String pkField, String fkField) {
            return this;
        }
        @Override
        public On addBetween4PK(String pkField, String fkField1, String fkField2) {
          return this;
        }
        @Override
        public On addBetween4Fk(String fkField, String pkField1, String pkField2) {
           return this;
        }
        @Override
        public On addLT(String pkField, String fkField) {
            return this;
        }
        @Override
        public On addGT(String pkField, String fkField) {
            return this;
        }
        @Override
        public On addLTEq(String pkField, String fkField) {
            return this;
        }
        @Override
        public On addGTEq(String pkField, String fkField) {
            return this;
        }
        
        
    };
    
        joinList.put(as, on);
        return on;
    }
    
    
    /**
     * Package-private, so only code in com.jalnerix.dao can set the primary table.
     */
    abstract void setPrimaryTable(IDao primaryTable);
    
    public abstract On addEq(String pkField, String fkField);
    
    public abstract On addNotEq (String pkField, String fkField);
    
    public abstract On addBetween4PK(String pkField, String fkField1, String fkField2);
    
    public abstract On addBetween4Fk(String fkField, String pkField1, String pkField2);
    
    public abstract On addLT(String pkField, String fkField);

    public abstract On addGT(String pkField, String fkField);

    public abstract On addLTEq(String pkField, String fkField);

    public abstract On addGTEq(String pkField, String fkField);


}
