package com.ellerel.pacs.gateway.sdk;

import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;
import com.ellerel.pacs.gateway.sdk.model.Study;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Study search of a PACS plugin. Filters and fields are keyed by the numbers in Tags.
 */
public interface SearchAPI
{
    Collection<Study> findStudies(Query query);

    Collection<Study> findStudies(Query query, ExtraParameters extraParameters);

    Optional<Study> findStudy(String uid, Collection<Integer> fields);

    Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters);

    default Optional<Study> findStudy(Query query)
    {
        return findStudies(query).stream().findFirst();
    }

    default Optional<Study> findStudy(Query query, ExtraParameters extraParameters)
    {
        return findStudies(query, extraParameters).stream().findFirst();
    }

    /**
     * The study, or null where none matches.
     */
    default Study getStudy(String uid, Collection<Integer> fields)
    {
        return findStudy(uid, fields).orElse(null);
    }

    /**
     * Filters (tag to the value to match) and the fields to return.
     */
    class Query
    {
        private final Map<Integer, Object> filters = new LinkedHashMap<>();
        private final List<Integer> fields = new ArrayList<>();

        public Map<Integer, Object> getFilters()
        {
            return this.filters;
        }

        public List<Integer> getFields()
        {
            return this.fields;
        }

        public void addFilter(int tag, Object value)
        {
            this.filters.put(tag, value);
        }

        public void addField(int tag)
        {
            if (!this.fields.contains(tag))
            {
                this.fields.add(tag);
            }
        }

        @Override
        public String toString()
        {
            return "Query[filters=" + this.filters + ", fields=" + this.fields + "]";
        }

        /**
         * Each with-method changes this builder and returns it.
         */
        public static class Builder
        {
            private final Query query = new Query();

            public Builder withFilter(int tag, Object value)
            {
                this.query.addFilter(tag, value);
                return this;
            }

            public Builder withField(int tag)
            {
                this.query.addField(tag);
                return this;
            }

            public Query build()
            {
                Query result = new Query();
                result.filters.putAll(this.query.filters);
                result.fields.addAll(this.query.fields);
                return result;
            }
        }
    }
}
